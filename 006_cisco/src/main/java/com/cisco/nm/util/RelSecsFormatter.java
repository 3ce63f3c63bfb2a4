package com.cisco.nm.util;

import java.util.Hashtable;

/**
 *  Internal class for translating a "<relsecs>" specification into a Formatter.
 */
class RelSecsFormatter extends Formatter {

    // --------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------
    RelSecsFormatter() {
        super("relsecs");
    }

    // --------------------------------------------------------------------------------
    // format
    // --------------------------------------------------------------------------------
    /**
     *  Ignore the parameter AND return the seconds since Log was loaded, e.g. "00012.345".
     */
    String format(Hashtable itemTab) {
        return Log.getRelSecsStr();
    }
}
