/*
 * Usage-state set held as _elemTab keys; incl and excl return this for chaining.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.SetBase;

public final class DAAUsageStateSet extends SetBase {

  public DAAUsageStateSet() {
    // Holds the array current at construction, so later extensions are not seen.
    _all = DAAUsageState.getAll();
  }
  public DAAUsageStateSet incl(DAAUsageState v) {
    _elemTab.put(v, Boolean.TRUE);
    return this;
  }
  public DAAUsageStateSet excl(DAAUsageState v) {
    _elemTab.remove(v);
    return this;
  }
  public boolean contains(DAAUsageState v) {
    return  _elemTab.containsKey(v);
  }
}
