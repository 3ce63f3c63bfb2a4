package com.cisco.nm.lib.cmdsvc.common;

/**
 * Renders protocol bytes for logs.
 */
public class Ascii {

    //--------------------------------------------------------------------------
    /**
     * Printable ASCII as it is, CR and LF as \r and \n, any other byte as \xNN; for example
     * {'C', '0', 10, 0} gives "C0\n\x00".
     */
    public static String str(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c >= 32 && c <= 126) {
                sb.append((char) c);
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\n') {
                sb.append("\\n");
            } else {
                sb.append("\\x").append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
            }
        }
        return sb.toString();
    }
}
