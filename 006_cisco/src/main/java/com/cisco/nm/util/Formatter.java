/*
 * Looks up its one key in a table and returns the value cast to String, or <key=null> when the key
 * is absent; toString gives <key>.
 */
package com.cisco.nm.util;

import java.util.Hashtable;

/**
 * implements a table lookup formatter.
 */
class Formatter
{

    String _key;

    Formatter()
    {}

    Formatter(String key)
    {
        _key = key;
    }

    String format(Hashtable itemTab)
    {
        Object value = itemTab.get(_key);
        if (value == null)
            return "<"+_key+"=null>";

        return(String)value;
    }

    public String toString()
    {
        return "<"+_key+">";
    }

}//Formatter
