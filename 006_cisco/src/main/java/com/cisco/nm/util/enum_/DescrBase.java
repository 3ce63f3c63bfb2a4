package com.cisco.nm.util.enum_;

import java.util.Map;

/**
 * Partial generic implementation of an enumeration-style class which
 * has an associated description.
 */
public abstract class DescrBase extends Base {
	
	/**
	 * The description of this Instance.
	 */
	protected String _descr;

	/**
	 * Constructor for subclasses, to be used for serialization.
	 */
	protected DescrBase() {}

	/**
	 * Constructor for subclasses, to be used for instantiation.
	 * 
	 * @param values The Set of all possible values for this enumeration.
	 * @param value The value identified by this Instance.
	 * @param label The label associated with this Instance.
	 * @param descr The description associated with this Instance.
	 */
	protected DescrBase(Map values, int value, String label, String descr) {
		// The superclass constructor registers this instance in the map before the description
		// below is set.
		super(values, value, label);
		_descr = descr;
	}

	/**
	 * Get the description associated with this enumeration.
	 * 
	 * @returns The description.
	 */
	public final String getDescr() {
		return _descr;
	}
	
    /**
     * Are these two enumerations equal? Two enumerations are equal if the other
     * object is also a described enumeration and has the same value.
     * 
     * @param that The other enumeration.
     * @return <code>true</code> if the values match, <code>false</code> otherwise.
     */
    public boolean equals(Object that) {
        // Only another DescrBase with the same value matches. The description is not compared, so
        // the inherited value-based hash code stays consistent.
        if (that instanceof DescrBase && ((DescrBase)that)._value == _value)
            return true;
        else
            return false;
    }

}
