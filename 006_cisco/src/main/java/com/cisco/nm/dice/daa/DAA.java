/*
 * Represents one device access attribute: a typed value such as a username, password or port for a
 * device, together with its origin and usage states. Equality and hashing depend only on type and
 * value, so attributes of different devices with the same type and value compare equal. Static
 * helpers classify credential types, build a command-line argument from a repository's valid
 * attribute, and expand a type into the types that are handled together with it.
 */
package com.cisco.nm.dice.daa;

import com.cisco.nm.util.Helper;
import com.cisco.nm.util.Str;

import java.io.Serializable;

public class DAA implements Serializable {
    // kept at its value from before hashCode was added, so stored DAA objects still read
    static final long serialVersionUID = 3540076993199510339L;
    
    public String _deviceID;
    public String _deviceAlias;
    public DAAType _type;
    public String _value;
    public DAAOriginState _originState;
    public DAAUsageState _usageState;
    public DAAUsageState _prevUsageState;
    public Integer _lastSeenRefreshAge;

    /**
     * Leaves _value, the alias and the states null, to be filled later.
     */
    DAA(String deviceID, DAAType type) {
        _deviceID = deviceID;
        _type = type;
    }
    
    public DAA(String deviceID, DAAType type, String value) {
        _deviceID = deviceID;
        _type = type;
        _value = value;
    }
    
    public String toString() {
        return new StringBuffer().append(_type).append("@").append(_deviceID).append("(")
            .append(Str.quoted(_deviceAlias)).append(",").append(_originState).append(",").append(_usageState)
            .append(")=").append(Str.quoted(_value)).toString();
    }

    /**
     * Null and every type other than the two password types yield false.
     */
    public static boolean isCredential(DAAType dt) {
        if (dt != null)
            switch (dt.getValue()) {
            case DAAType.PRIMARY_PASSWORD_Val:
            case DAAType.ENABLE_PASSWORD_Val:
                return true;
            }
        return false;
    }

    /**
     * Types are compared by reference and values with Helper.areEqual; a non-DAA argument falls
     * back to Object identity and so is never equal.
     */
    public boolean equals(Object o) {
        if (o instanceof DAA) {
            DAA that = (DAA)o;
            return this._type == that._type && Helper.areEqual(this._value, that._value);
        }
        return super.equals(o);
    }

    /**
     * Consistent with equals: derived only from type and value.
     */
    public int hashCode() {
        int h = (_type == null) ? 0 : _type.hashCode();
        return 31 * h + ((_value == null) ? 0 : _value.hashCode());
    }

    /**
     * Yields, for example, -user=admin when the repository holds a valid attribute with value
     * admin, and null when there is no such attribute or its value is null.
     */
    public static String mkArg(String name, DAARepositoryIf repository, String deviceID, DAAType type) {
        DAA attr = repository.getValidAttr(deviceID, type);
        if (attr != null && attr._value != null)
            return new StringBuffer("-").append(name).append("=").append(attr._value).toString();
        else
            return null;
    }

    private static final DAAType[] PRIMARY_USERPASS = { DAAType.PRIMARY_USERNAME, DAAType.PRIMARY_PASSWORD };
    private static final DAAType[] ENABLE_USERPASS  = { DAAType.ENABLE_USERNAME,  DAAType.ENABLE_PASSWORD  };

    /**
     * Both primary types map to the shared username/password pair and ENABLE_USERNAME maps to the
     * enable pair. Every other type, ENABLE_PASSWORD included, maps to a one-element array of
     * itself, and a null type throws NullPointerException. The pair arrays are shared, so callers
     * must not write into them.
     */
    public static DAAType[] getImpliedDAA(DAAType dt) {
        switch (dt.getValue()) {
        case DAAType.PRIMARY_USERNAME_Val:
        case DAAType.PRIMARY_PASSWORD_Val:
            return PRIMARY_USERPASS;
        case DAAType.ENABLE_USERNAME_Val:
            return ENABLE_USERPASS;
        default:
            return new DAAType[] { dt };
        }
    }
}
