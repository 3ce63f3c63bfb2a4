package com.cisco.nm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 *  Internal class for translating a date specification ("<date:MMddHHmmssyy>") into a date Formatter.
 */
class DateFormatter extends Formatter {

    // --------------------------------------------------------------------------------
    // Data
    // --------------------------------------------------------------------------------
    /**  the string literal */
    String _spec;

    /**  the date format built from the specification */
    SimpleDateFormat _df;

    // --------------------------------------------------------------------------------
    // Functions
    // --------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------
    DateFormatter(String spec) {
        _spec = spec;
        // The pattern is checked here, and SimpleDateFormat throws IllegalArgumentException for an
        // invalid one. Default locale and time zone apply.
        _df = new SimpleDateFormat(spec);
    }


    // --------------------------------------------------------------------------------
    // format
    // --------------------------------------------------------------------------------
    /**
     *  Ignore the parameter AND return the date formatted according
     *  to the specifications made in the specification string.
     */
    String format(Hashtable itemTab) {
        // The time is taken at each call, not at construction.
        return _df.format(new Date());
    }


    // --------------------------------------------------------------------------------
    // toString
    // --------------------------------------------------------------------------------
    /**
     *  Return something close to the specification.
     */
    public String toString() {
        // Wraps the pattern back in the same tag syntax it was written in.
        return "<date:" + _spec + ">";
    }

}
