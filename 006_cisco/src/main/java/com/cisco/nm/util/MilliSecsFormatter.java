package com.cisco.nm.util;

import java.util.Hashtable;

/**
 *  Internal class for translating a "<millisecs>" specification into a Formatter.
 */
class MilliSecsFormatter extends Formatter {

    // --------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------
    MilliSecsFormatter() {
        super("millisecs");
    }

    // --------------------------------------------------------------------------------
    // format
    // --------------------------------------------------------------------------------
    /**
     *  Ignore the parameter AND return the milliseconds since Log was loaded.
     */
    String format(Hashtable itemTab) {
        return Long.toString(System.currentTimeMillis() - Log._FirstMilliSecs);
    }
}
