package com.cisco.nm.util;

import java.util.Properties;
import java.util.Vector;

/**
 * String helpers used across the libraries.
 */
public class Str {

    //--------------------------------------------------------------------------
    // quoted
    //--------------------------------------------------------------------------
    /**
     * Return the string in double quotes, or "null" for null.
     */
    public static String quoted(String s) {
        return (s == null) ? "null" : "\"" + s + "\"";
    }


    //--------------------------------------------------------------------------
    // chrrep
    //--------------------------------------------------------------------------
    /**
     * Return a string of n times the character c.
     */
    public static String chrrep(char c, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }


    //--------------------------------------------------------------------------
    // lb / rb
    //--------------------------------------------------------------------------
    /**
     * Left-bound: pad with spaces on the right up to width; never truncates.
     */
    public static String lb(String s, int width) {
        return s + chrrep(' ', width - s.length());
    }

    /**
     * Right-bound: pad with spaces on the left up to width; never truncates.
     */
    public static String rb(String s, int width) {
        return chrrep(' ', width - s.length()) + s;
    }


    //--------------------------------------------------------------------------
    // toHexString
    //--------------------------------------------------------------------------
    /**
     * Return the bytes as lowercase hex digits without separators.
     */
    public static String toHexString(byte[] buf) {
        return ByteUtil.toHex(buf);
    }


    //--------------------------------------------------------------------------
    // split
    //--------------------------------------------------------------------------
    /**
     * Split at each separator, keeping empty fields; null gives null.
     */
    public static String[] split(String s, char sep) {
        if (s == null) {
            return null;
        }
        Vector v = new Vector();
        int p0 = 0, p;
        while ((p = s.indexOf(sep, p0)) > -1) {
            v.addElement(s.substring(p0, p));
            p0 = p + 1;
        }
        v.addElement(s.substring(p0));
        return Helper.toStringArray(v);
    }


    //--------------------------------------------------------------------------
    // ecmaEscaped / ecmaUnescaped
    //--------------------------------------------------------------------------
    /**
     * Escape like ECMAScript's escape(): %XX below 256, %uXXXX above. Letters, digits and
     * "*_+-." stay as they are.
     */
    public static String ecmaEscaped(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "*_+-.".indexOf(c) > -1) {
                sb.append(c);
            } else if (c < 256) {
                sb.append('%').append(ByteUtil.toHex1(c).toUpperCase());
            } else {
                sb.append("%u").append(ByteUtil.toHex2(c).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * Undo ecmaEscaped; a '%' not followed by a valid code stays as it is.
     */
    public static String ecmaUnescaped(String s) {
        return unescaped(s, true);
    }


    //--------------------------------------------------------------------------
    // fsEscaped / fsUnescaped
    //--------------------------------------------------------------------------
    /**
     * Escape as %XX the characters not allowed in a file name, '%' included.
     */
    public static String fsEscaped(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 || c == 127 || "%\\/:*?\"<>|".indexOf(c) > -1) {
                sb.append('%').append(ByteUtil.toHex1(c).toUpperCase());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Undo fsEscaped (and any other %XX escape).
     */
    public static String fsUnescaped(String s) {
        return unescaped(s, false);
    }

    private static String unescaped(String s, boolean unicode) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                boolean u = unicode && s.startsWith("u", i + 1);
                int from = u ? i + 2 : i + 1;
                int to = from + (u ? 4 : 2);
                if (to <= s.length()) {
                    try {
                        sb.append((char) Integer.parseInt(s.substring(from, to), 16));
                        i = to - 1;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an escape: keep the '%'
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }


    //--------------------------------------------------------------------------
    // expandPropMacros
    //--------------------------------------------------------------------------
    /**
     * Replace each ${name} with the property's value; unknown names stay as they are.
     */
    public static String expandPropMacros(String s, Properties props) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int p0 = 0, p;
        while ((p = s.indexOf("${", p0)) > -1) {
            int e = s.indexOf('}', p + 2);
            if (e < 0) {
                break;
            }
            String value = props.getProperty(s.substring(p + 2, e));
            sb.append(s.substring(p0, p)).append(value != null ? value : s.substring(p, e + 1));
            p0 = e + 1;
        }
        sb.append(s.substring(p0));
        return sb.toString();
    }
}
