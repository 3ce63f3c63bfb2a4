package com.cisco.nm.util.enum_;

import java.util.Hashtable;

/**
 * Partial generic implementation of a set of enumeration values. Subclasses set _all to the
 * enumeration's values and keep the members as keys of _elemTab.
 */
public abstract class SetBase {

    /**
     * All values the set may hold.
     */
    protected Base[] _all;

    /**
     * The members, each mapped to Boolean.TRUE.
     */
    protected Hashtable _elemTab;

    protected SetBase() {
        _elemTab = new Hashtable();
    }
}
