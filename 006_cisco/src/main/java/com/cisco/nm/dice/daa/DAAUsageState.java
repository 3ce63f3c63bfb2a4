/*
 * Usage-state enumeration with constants SUCCESSFUL (0) and FAILED (1) that extendWith can grow at
 * run time. Entries are found by value in _ValueMap, by label in _LabelMap, which is built lazily
 * from _All, and by position in _All. extendWith updates all three together.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.Base;
import com.cisco.nm.util.enum_.DescrBase;

import java.util.HashMap;
import java.util.Map;

public final class DAAUsageState extends DescrBase {

  static final long serialVersionUID = -4763238605719389509L;

  /**
   * Initialized before SUCCESSFUL and FAILED below, which pass it to the base class; static fields
   * initialize in textual order.
   */
  private static Map   _ValueMap  = new HashMap();
  private static Map   _LabelMap  = null;

  public static final int     SUCCESSFUL_Val  = 0;
  public static final int     FAILED_Val  = 1;

  private DAAUsageState() {
  }

  private DAAUsageState(int value, String label, String descr) {
    super(_ValueMap, value, label, descr);
  }

  /**
   * Values pair with labels by position. Past the end of values, each label takes the previous
   * value plus one, so values {5} with labels {"A","B"} give 5 and 6.
   */
  public static void extendWith(int[] values, String[] labels, String[] descrs) throws Exception {
    if (_LabelMap == null)
      _LabelMap  = constructLabelMap(_All);
    DAAUsageState[] tmp  = new DAAUsageState[_All.length+labels.length];
    System.arraycopy(_All, 0, tmp, 0, _All.length);
    int dst = _All.length;
    int value = _All[_All.length-1]._value;
    try {
    for (int i = 0; i < labels.length; i++) {
      String label = labels[i];
      if (i < values.length)
        value  = values[i];
      else
        value  += 1;
      DAAUsageState e = new DAAUsageState();
      e._value  = value;
      e._label  = label;
      e._index  = _ValueMap.size();
      if (i < descrs.length)
        e._descr  = descrs[i];
      // An existing value with the same label is skipped, leaving its tmp slot unused; the same
      // value with another label is refused.
      Object  o = _ValueMap.get(new Integer(value));
      if (o != null) {
        if (!((DAAUsageState)o)._label.equals(label))
          throw new Exception("inconsistent enumeration extension "+e.toAsn1String());
        continue;
      }
      if (_LabelMap.containsKey(label))
        throw new Exception("label of enumeration "+e.toAsn1String()+" already defined");
      _ValueMap.put(new Integer(value), e);
      _LabelMap.put(label, e);
      tmp[dst++]  = e;
    }
    // _All is replaced by a new array, so earlier results of getAll() do not see the added
    // entries; the ones added before a refused label are kept with it.
    } finally {
      // Copies only the filled slots, dropping those left unused by skipped labels.
      _All  = new DAAUsageState[dst];
      System.arraycopy(tmp, 0, _All, 0, dst);
    }
  }

  protected Base lookup(int value) { return (Base)_ValueMap.get(new Integer(value)); }
  protected Base lookup(String label) { return lookupEnum(label); }
  public static DAAUsageState lookupEnum(String label) {
    if (_LabelMap == null)
      _LabelMap = constructLabelMap(_All);
    return (DAAUsageState)_LabelMap.get(label);
  }
  public static DAAUsageState lookupEnum(int value) { return (DAAUsageState)_ValueMap.get(new Integer(value)); }
  public static String lookupLabel(int value) {
    Object  o = _ValueMap.get(new Integer(value));
    // Unknown values give text such as "DAAUsageState(7)" instead of null.
    return  o == null ? "DAAUsageState("+value+")" : ((DAAUsageState)o)._label;
  }
  public static DAAUsageState lookupIndex(Integer index) { 
    if (index != null) {
      int   i = index.intValue();
      // Null or out-of-range positions give null.
      if ((i >= 0) && (i < _All.length))
        return  _All[i];
    }
    return null;
  }
  public static DAAUsageState[] getAll() { return  _All; }
  public static String toAsn1Syntax() { return Base.toAsn1Syntax(_All); }

  public static final DAAUsageState SUCCESSFUL  = new DAAUsageState(SUCCESSFUL_Val, "SUCCESSFUL", "SUCCESSFUL");
  public static final DAAUsageState FAILED  = new DAAUsageState(FAILED_Val, "FAILED", "FAILED");

  /**
   * Must follow the constants, which are still null before their initializers run.
   */
  private static DAAUsageState[] _All = { SUCCESSFUL, FAILED };
}
