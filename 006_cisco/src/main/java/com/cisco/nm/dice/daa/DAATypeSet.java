/*
 * Keeps a set of DAAType members as keys of an inherited table, over the type array captured when
 * the set is constructed; incl and excl return the set for chaining.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.SetBase;

public final class DAATypeSet extends SetBase {
    public DAATypeSet() {
        super();
        _all = DAAType.getAll();
    }

    public DAATypeSet incl(DAAType v) {
        _elemTab.put(v, Boolean.TRUE);
        return this;
    }

    public DAATypeSet excl(DAAType v) {
        _elemTab.remove(v);
        return this;
    }

    public boolean contains(DAAType v) {
        return _elemTab.containsKey(v);
    }
}
