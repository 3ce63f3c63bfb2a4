package com.cisco.nm.util.enum_;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Partial generic implementation of an enumeration-style class.
 */
public abstract class Base implements Serializable {

    /**
     * The Value of this Instance.
     */
    protected int    _value;
    /**
     * The label of this Instance.
     */
    protected String _label;
    /**
     * The offset of this Instance within the complete range of values.
     */
    protected int    _index;

    /**
     * Constructor for subclasses, to be used for serialization.
     */
    protected Base() {}

    /**
     * Constructor for subclasses, to be used for instantiation.
     * 
     * @param values The Set of all possible values for this type.
     * @param value The value identified by this Instance.
     * @param label The label associated with this Instance.
     */
    protected Base(Map values, int value, String label) {
        // The index is read before this instance is added, so instances get 0, 1, 2 in
        // construction order. For example, a map already holding two entries gives this instance
        // index 2.
        _value = value;
        _label = label;
        _index = values.size();

        // Map.put returns the previous entry, so a non-null result means another instance already
        // uses this value. A duplicate value raises an Error rather than a checked exception.
        if (values.put(new Integer(value), this) != null)
            throw new Error("enumeration " + toAsn1String() + " already defined");
    }

    /**
     * Get the value associated with this enumeration.
     * 
     * @returns The value.
     */
    public final int getValue() {
        return _value;
    }

    /**
     * Get the label associated with this enumeration.
     * 
     * @returns The label.
     */
    public final String getLabel() {
        return _label;
    }

    /**
     * Get the offset of this Instance within the complete range of values.
     * 
     * @returns The index.
     */
    public final int getIndex() {
        return _index;
    }

    /**
     * Are these two enumerations equal? Two enumerations are equal if the other
     * object is also an enumeration and has the same value.
     * 
     * @param that The other enumeration.
     * @return <code>true</code> if the values match, <code>false</code> otherwise.
     */
    public boolean equals(Object that) {
        // Only the value is compared, not the concrete class. An instance of another Base subclass
        // with the same value is therefore equal.
        if (that instanceof Base && ((Base)that)._value == _value)
            return true;
        else
            return false;
    }

    /**
     * Compute the hash code of this object.
     * 
     * @return The hash Code.
     */
    public int hashCode() {
        // The value alone is the hash, which keeps it consistent with equals.
        return this._value;
    }

    /**
     * Replace a deserialized object with the canonical instance for its label.
     */
    public Object readResolve() throws ObjectStreamException {
        // Only the label is present after readObject. Resolution by label is what restores the
        // value and index, so labels must be unique within a type.
        Object we = this.lookup(_label);

        // A label with no matching instance fails deserialization instead of yielding a partly
        // filled object.
        if (we == null)
            throw new InvalidObjectException("unable to deserialize " +
                getClass().getName() + "." + _label);

        return we;
    }

    // Only the label is serialized; readResolve maps it back to the instance.
    private void writeObject(ObjectOutputStream oos)
        throws IOException, ClassNotFoundException {
        // The stream holds just the label. readObject must read exactly this one object, in this
        // order.
        oos.writeObject(_label);
    }

    private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException {
        _label = (String) ois.readObject();
    }

    /**
     * Locate the Instance of this type which corresponds to the given value.
     * 
     * @param value The value identifying the instance sought.
     * @return The instance if found, <code>null</code> otherwise.
     */
    protected abstract Base lookup(int value);

    /**
     * Locate the Instance of this type which corresponds to the given label
     * 
     * @param label The label identifying the instance sought.
     * @return The instance if found, <code>null</code> otherwise.
     */
    protected abstract Base lookup(String label);

    /**
     * Generate (always return) the label associated with this enumeration.
     * 
     * @return The associated label.
     */
    public String toString() {
        return _label;
    }

    /**
     * Utility method to generate a normalized LabelMap for an enumeration object
     * based on the elements of the given Array.
     * 
     * @param all The Array providing the elements.
     * @return The LabelMap.
     */
    protected static HashMap constructLabelMap(Base[] all) {
        HashMap labelMap = new HashMap();

        for (int i = 0; i < all.length; ++i) {
            Base e = all[i];
            // If two elements share a label, the later array element replaces the earlier one. A
            // null element fails on the field access.
            labelMap.put(e._label, e);
        }

        return labelMap;
    }

    /**
     * Format this instance as it would appear in an ASN.1 definition
     */
    protected String toAsn1String() {
        // For example, label "up" with value 1 gives "up(1)".
        return _label + "(" + _value + ")";
    }

    /**
     * Generate the ASN.1 syntax (definition) of the given array of instances
     * 
     * @param all The array of enum Instances
     */
    protected static String toAsn1Syntax(Base[] all) {
        StringBuffer sb = new StringBuffer();

        sb.append("INTEGER{");

        // A null or empty array yields "INTEGER{}". Two elements give, for example,
        // "INTEGER{a(1),b(2)}", with no trailing comma.
        if (all != null && all.length > 0) {
            sb.append(all[0].toAsn1String());

            for (int i = 1; i < all.length; ++i) {
                sb.append(",");
                sb.append(all[i].toAsn1String());
            }
        }

        sb.append("}");

        return sb.toString();
    }
}
