package com.cisco.nm.util;

import java.util.Hashtable;

/**
 * Builds filled Hashtables in one expression.
 */
public class HashtableFactory {

    // --------------------------------------------------------------------------------
    // create
    // --------------------------------------------------------------------------------
    /**
     * Returns a table of the given pairs: key, value, key, value, ...
     */
    public static Hashtable create(Object[] keyValuePairs) {
        Hashtable tab = new Hashtable();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            tab.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return tab;
    }

    // --------------------------------------------------------------------------------
    // create
    // --------------------------------------------------------------------------------
    /**
     * Returns a table that numbers the given keys: keys[i] maps to the Integer first+i.
     */
    public static Hashtable create(int first, Object[] keys) {
        Hashtable tab = new Hashtable();
        for (int i = 0; i < keys.length; i++) {
            tab.put(keys[i], new Integer(first + i));
        }
        return tab;
    }
}
