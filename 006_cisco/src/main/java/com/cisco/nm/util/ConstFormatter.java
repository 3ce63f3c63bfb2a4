package com.cisco.nm.util;

import java.util.Hashtable;

/**
 *  Internal class for translating a constant string literal specification ("hello") into a Formatter.
 */
class ConstFormatter extends Formatter {

    // --------------------------------------------------------------------------------
    /**
     *  unquote HTML.
     */
    static private Hashtable _UnquoteTab = HashtableFactory.create(new String[]{
        "lt",        "<",
        "gt",        ">",
        "amp",       "&",
    });
    /**
     * Only lt, gt and amp are replaced, matched case-insensitively with surrounding blanks
     * ignored. Unknown entities stay as written, and "a &lt; b" gives "a < b".
     */
    static String unquote(String s) {
        for (int p = 0;;) {
            int q;
            if ((q = s.indexOf('&', p)) < 0) {
                return s;
            }
            // An '&' with no ';' after it ends the scan and leaves the rest of the text unchanged.
            if ((p = s.indexOf(';', q)) < 0) {
                return s;
            }
            // Everything between '&' and the next ';' is taken as the name, even if it contains
            // spaces or another '&'.
            String entity = s.substring(q + 1, p).toLowerCase().trim();
            String repl;
            if ((repl = (String)_UnquoteTab.get(entity)) != null) {
                s = s.substring(0, q) + repl + s.substring(p + 1);
            }
            // The scan resumes just past the replaced character or the unmatched '&', so an
            // inserted '&' is not decoded again. For example, "&amp;lt;" gives "&lt;".
            p = q + 1;
        }
    }


    // --------------------------------------------------------------------------------
    // Data
    // --------------------------------------------------------------------------------
    /**  the string literal (specification) */
    String _spec;

    /** the string literal (value) */
    String _val;

    // --------------------------------------------------------------------------------
    // Functions
    // --------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------
    ConstFormatter(String spec) {
        _spec = spec;
        // Entities are decoded once here, so every format call returns the same string.
        _val = unquote(spec);
    }

    // --------------------------------------------------------------------------------
    // format
    // --------------------------------------------------------------------------------
    /**
     *  Ignore the parameter AND return the constant string specified by this
     *  element.
     */
    String format(Hashtable itemTab) {
        return _val;
    }


    // --------------------------------------------------------------------------------
    // toString
    // --------------------------------------------------------------------------------
    /**
     *  Returns something close the string specification.
     */
    public String toString() {
        return _spec;
    }

}
