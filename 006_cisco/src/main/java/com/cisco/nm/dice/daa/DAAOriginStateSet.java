/*
 * Keeps a set of DAAOriginState members as keys of an inherited table, over the member array
 * captured when the set is constructed; incl and excl return the set, so calls can be chained.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.SetBase;

public final class DAAOriginStateSet extends SetBase {
    public DAAOriginStateSet() {
        super();
        _all = DAAOriginState.getAll();
    }

    public DAAOriginStateSet incl(DAAOriginState v) {
        _elemTab.put(v, Boolean.TRUE);
        return this;
    }

    public DAAOriginStateSet excl(DAAOriginState v) {
        _elemTab.remove(v);
        return this;
    }

    public boolean contains(DAAOriginState v) {
        return _elemTab.containsKey(v);
    }
}
