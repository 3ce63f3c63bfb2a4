/*
 * Defines an extensible enumeration of where a device attribute value came from, with three
 * built-in members. The constants pass the value map to their superclass constructor. A label map
 * is built lazily from the member array on the first label lookup or extension, and extendWith can
 * add members at run time. The order of the static fields matters: the value map is initialized
 * before the constants and the member array after them.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.Base;
import com.cisco.nm.util.enum_.DescrBase;

import java.util.HashMap;
import java.util.Map;

public final class DAAOriginState extends DescrBase {
    static final long serialVersionUID = -4763238605719389509L;

    /**
     * This map must stay declared before the constants, because their constructors receive it
     * during class initialization.
     */
    private static Map/*<Integer,DAAOriginState>*/ _ValueMap =
        new HashMap/*<Integer,DAAOriginState>*/();

    private static Map/*<String,DAAOriginState>*/ _LabelMap = null;

    private DAAOriginState() { }

    private DAAOriginState(int value, String label, String descr) {
        super(_ValueMap, value, label, descr);
    }

    /**
     * Adds one member per label, and a missing value continues from the previous one. With the
     * built-ins ending at 2, labels {A,B} and no values give A=3 and B=4, while values {10} give
     * A=10 and B=11. A label already present with the same value is skipped, and a clashing value
     * or a reused label throws. Even then, the finally block keeps the members added before the
     * failure.
     */
    public static void extendWith(int[] values, String[] labels, String[] descrs) throws Exception {
        if (_LabelMap == null)
            _LabelMap = constructLabelMap(_All);
        DAAOriginState[] tmp = new DAAOriginState[_All.length + labels.length];
        System.arraycopy(_All, 0, tmp, 0, _All.length);
        int dst = _All.length;
        int value = _All[_All.length-1]._value;
        try {
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            if (i < values.length) value = values[i];
            else value++;
            DAAOriginState e = new DAAOriginState();
            e._value = value;
            e._label = label;
            // The index is the size of the value map before this member is inserted.
            e._index = _ValueMap.size();
            if (i < descrs.length) e._descr = descrs[i];
            Object o = _ValueMap.get(new Integer(value));
            if (o != null) {
                if (((DAAOriginState)o)._label.equals(label)) continue; // enum redeclared
                else throw new Exception("inconsistent enumeration extension "+e.toAsn1String());
            }
            if (_LabelMap.containsKey(label))
                throw new Exception("label of enumeration "+e.toAsn1String()+" already defined");
            _ValueMap.put(new Integer(value), e);
            _LabelMap.put(label, e);
            tmp[dst++] = e;
        }
        } finally {
            // _All is replaced by a new array, so arrays obtained earlier from getAll, such as
            // those held by existing DAAOriginStateSet objects, do not see the new members.
            _All = new DAAOriginState[dst];
            System.arraycopy(tmp, 0, _All, 0, dst);
        }
    }

    protected Base lookup(int value) {
        return (Base)_ValueMap.get(new Integer(value));
    }

    protected Base lookup(String label) {
        return lookupEnum(label);
    }

    public static DAAOriginState lookupEnum(String label) {
        // Builds the label map from _All on first use, unless extendWith has already built it.
        if (_LabelMap == null)
            _LabelMap = constructLabelMap(_All);
        return (DAAOriginState)_LabelMap.get(label);
    }

    public static DAAOriginState lookupEnum(int value) {
        return (DAAOriginState)_ValueMap.get(new Integer(value));
    }

    /**
     * An unknown value produces a placeholder such as DAAOriginState(7) instead of null.
     */
    public static String lookupLabel(int value) {
        Object o = _ValueMap.get(new Integer(value));
        return (o == null) ? "DAAOriginState("+value+")" : ((DAAOriginState)o)._label;
    }

    /**
     * The index is a position in _All; a null or out-of-range index returns null.
     */
    public static DAAOriginState lookupIndex(Integer index) {
        if (index != null) {
            int i = index.intValue();
            if (i >= 0 && i < _All.length)
                return _All[i];
        }
        return null;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public static DAAOriginState[] getAll() {
        return _All;
    }

    public static String toAsn1Syntax() {
        return Base.toAsn1Syntax(_All);
    }

    public static final int USER_DOESNT_KNOW_Val = 0;
    public static final DAAOriginState USER_DOESNT_KNOW
        = new DAAOriginState(USER_DOESNT_KNOW_Val, "USER_DOESNT_KNOW", "USER_DOESNT_KNOW");

    public static final int GIVEN_BY_USER_Val = 1;
    public static final DAAOriginState GIVEN_BY_USER
        = new DAAOriginState(GIVEN_BY_USER_Val, "GIVEN_BY_USER", "GIVEN_BY_USER");

    public static final int NOT_APPLICABLE_Val = 2;
    public static final DAAOriginState NOT_APPLICABLE
        = new DAAOriginState(NOT_APPLICABLE_Val, "NOT_APPLICABLE", "NOT_APPLICABLE");

    /**
     * This array is declared after the constants so that it holds them rather than nulls.
     */
    private static DAAOriginState[] _All = {
        USER_DOESNT_KNOW,
        GIVEN_BY_USER,
        NOT_APPLICABLE
    };
}
