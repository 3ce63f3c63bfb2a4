/*
 * Defines the extensible enumeration of device access attribute kinds: primary and enable username
 * and password, HTTP port, and maximum retry count. Each constant passes the value map to its
 * superclass constructor. The label map is built lazily from the member array, and extendWith
 * appends run-time members to both maps and to that array. The value map is declared before the
 * constants and the member array after them, so neither sees nulls during class initialization.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.enum_.Base;
import com.cisco.nm.util.enum_.DescrBase;

import java.util.HashMap;
import java.util.Map;

public final class DAAType extends DescrBase {
    static final long serialVersionUID = -4763238605719389509L;

    /**
     * This map must be initialized before the constants below, which receive it in their
     * constructors.
     */
    private static Map/*<Integer,DAAType>*/ _ValueMap =
        new HashMap/*<Integer,DAAType>*/();

    private static Map/*<String,DAAType>*/ _LabelMap = null;

    private DAAType() { }

    private DAAType(int value, String label, String descr) {
        super(_ValueMap, value, label, descr);
    }

    /**
     * Appends one member per label, and a value that is not given follows the previous one. With
     * the built-ins ending at MAX_NOF_DAARETRIES=5, labels {X,Y} and no values give X=6 and Y=7. A
     * repeated label with the same value is skipped, while a value held by another label, or a
     * label bound to another value, throws. The finally block still trims _All to the members
     * added so far.
     */
    public static void extendWith(int[] values, String[] labels, String[] descrs) throws Exception {
        if (_LabelMap == null)
            _LabelMap = constructLabelMap(_All);
        DAAType[] tmp = new DAAType[_All.length + labels.length];
        System.arraycopy(_All, 0, tmp, 0, _All.length);
        int dst = _All.length;
        int value = _All[_All.length-1]._value;
        try {
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            if (i < values.length) value = values[i];
            else value++;
            DAAType e = new DAAType();
            e._value = value;
            e._label = label;
            // The index records how many values were registered before this member.
            e._index = _ValueMap.size();
            if (i < descrs.length) e._descr = descrs[i];
            Object o = _ValueMap.get(new Integer(value));
            if (o != null) {
                if (((DAAType)o)._label.equals(label)) continue; // enum redeclared
                else throw new Exception("inconsistent enumeration extension "+e.toAsn1String());
            }
            // This lookup relies on the label map never holding null entries.
            if (_LabelMap.get(label) != null)
                throw new Exception("label of enumeration "+e.toAsn1String()+" already defined");
            _ValueMap.put(new Integer(value), e);
            _LabelMap.put(label, e);
            tmp[dst++] = e;
        }
        } finally {
            // Replacing _All means DAATypeSet objects created earlier keep the old array and do
            // not list the new types.
            _All = new DAAType[dst];
            System.arraycopy(tmp, 0, _All, 0, dst);
        }
    }

    protected Base lookup(int value) {
        return (Base)_ValueMap.get(new Integer(value));
    }

    protected Base lookup(String label) {
        return lookupEnum(label);
    }

    public static DAAType lookupEnum(String label) {
        // Builds the label map from _All on first use, unless extendWith has already built it.
        if (_LabelMap == null)
            _LabelMap = constructLabelMap(_All);
        return (DAAType)_LabelMap.get(label);
    }

    public static DAAType lookupEnum(int value) {
        return (DAAType)_ValueMap.get(new Integer(value));
    }

    /**
     * An unknown value yields a placeholder such as DAAType(9) instead of null.
     */
    public static String lookupLabel(int value) {
        Object o = _ValueMap.get(new Integer(value));
        return (o == null) ? "DAAType("+value+")" : ((DAAType)o)._label;
    }

    /**
     * The index is a position in _All; a null or out-of-range index returns null.
     */
    public static DAAType lookupIndex(Integer index) {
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
    public static DAAType[] getAll() {
        return _All;
    }

    public static String toAsn1Syntax() {
        return Base.toAsn1Syntax(_All);
    }

    /**
     * The _Val constants are compile-time ints, so they can serve as switch labels, as DAA does
     * with getValue().
     */
    public static final int PRIMARY_USERNAME_Val = 0;
    public static final DAAType PRIMARY_USERNAME = new DAAType(PRIMARY_USERNAME_Val, "PRIMARY_USERNAME", "Username");

    public static final int PRIMARY_PASSWORD_Val = 1;
    public static final DAAType PRIMARY_PASSWORD = new DAAType(PRIMARY_PASSWORD_Val, "PRIMARY_PASSWORD", "Password");

    public static final int ENABLE_USERNAME_Val = 2;
    public static final DAAType ENABLE_USERNAME = new DAAType(ENABLE_USERNAME_Val, "ENABLE_USERNAME", "Enable Username");

    public static final int ENABLE_PASSWORD_Val = 3;
    public static final DAAType ENABLE_PASSWORD = new DAAType(ENABLE_PASSWORD_Val, "ENABLE_PASSWORD", "Enable Password");

    public static final int HTTP_PORT_Val = 4;
    public static final DAAType HTTP_PORT = new DAAType(HTTP_PORT_Val, "HTTP_PORT", "Port Number for HTTP");

    public static final int MAX_NOF_DAARETRIES_Val = 5;
    public static final DAAType MAX_NOF_DAARETRIES = new DAAType(MAX_NOF_DAARETRIES_Val, "MAX_NOF_DAARETRIES", "Maximum Number of DAA Retries");

    /**
     * This array must follow the constants so that it holds them rather than nulls.
     */
    private static DAAType[] _All = {
        PRIMARY_USERNAME,
        PRIMARY_PASSWORD,
        ENABLE_USERNAME,
        ENABLE_PASSWORD,
        HTTP_PORT,
        MAX_NOF_DAARETRIES
    };
}
