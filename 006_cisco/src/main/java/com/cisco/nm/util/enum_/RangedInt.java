package com.cisco.nm.util.enum_;

import java.io.Serializable;

/**
 * A subclass of this class conceptually represents an enumeration of values
 * occupying a continuous integer range. This concept is used mostly in order to
 * avoid representing such types using a Java int, and instead rely on the
 * compile-time and run-time type-checking provided by Java. A notable exception
 * is the existence of the intValue() method, which permits read access to the
 * underlying integer value.
 * 
 * Since such a value representation is intended to be used in equality and
 * ordering comparisons, object equality and inequality comparison methods are
 * also provided herein. But in order to maximize the simplicity of the
 * representation, not all Java equality constructs are supported in subclasses.
 * For instance, hashmaps and treemaps of such objects are directly useable.
 * 
 * Note: Acceptable usage of this class does not require any derivatives, but
 * this base-class can be useful to make available a set of predefined values
 * (aka "static subclasses") in the specific domain.
 */
public abstract class RangedInt implements Comparable, Serializable {
    /**
     * The value associated with this RangedValue.
     */
    protected int _value;
    
    /**
     * The protected constructor of this class, to be used by derivatives.
     */
	protected RangedInt() {
	}
    
    /**
     * Get the location on a continuum which this enumeration represents. This
     * mechanism is intended only to allow the system to use this type to
     * perform comparisons based on the spatial relationship between members of
     * the enumeration.
     * 
     * @returns The uniqueness location represented by this enumeration.
     */
	public int intValue() {
		// Nothing here checks range. The empty constructor never calls setValue, so a new instance
		// holds 0 until setValue is called, even if 0 lies outside the range.
		return _value;
	}
    
    /**
     * Set the location on a continuum which this enumeration represents. This
     * mechanism is intended only to allow the system to use this type to
     * perform comparisons based on the spatial relationship between members of
     * the enumeration.
     * 
     * @params int v The integer value to represent in this enumeration.
     * @throws OutOfRangeException if the value is outside the range
     */
	public void setValue(int v) {
	    // Both limits are inclusive. Both checks run before the assignment, so a rejected value
	    // leaves the current value unchanged.
	    if (v < getMinValue()) 
	        throw new OutOfRangeException("value " + v 
	            + " smaller than lower limit of " + getMinValue());

	    if (v > getMaxValue()) 
	        throw new OutOfRangeException("value " + v 
	            + " larger than upper limit of " + getMaxValue());
	    
		_value = v;
	}

	/**
	 * Gets the minimum value represented by this type.
	 * 
	 * @return int The minimum value.
	 */
	public abstract int getMinValue();
	
	/**
	 * Gets the maximum value represented by this type.
	 * 
	 * @return int The maximum value.
	 */
	public abstract int getMaxValue();
	
	/**
     * Generate the conventional String representation of the integer value
     * associated with this RangedInt.
     * 
     * @return The associated value.
     */
	public String toString() {
		// Only the number is printed, in decimal, with no type name.
		return Integer.toString(_value);
	}
	
	/*
	 * Generate the appropriate hash code based on the value of this object.
	 * 
	 * @return The hash code for this object.
	 */
	public int hashCode() {
		// The value itself is the hash, so equal values always produce equal hashes, matching
		// equals.
		return _value;
	}
	
	/**
     * Are these two RangedInts equal?
     * 
     * @param o The other ranged-int.
     * @return <code>true</code> if this Object and that Object have the same
     *         int value (i.e., are representation equivalents), <code>false</code>
     *         otherwise.
     */
	public boolean equals(Object o) {
		// Any two RangedInt subclasses holding the same value are equal, regardless of their
		// concrete type or ranges.
		if (o instanceof RangedInt && _value == ((RangedInt) o)._value)
			return true;
		else
			return false;
	}

    /*
     * Compare this RangedInt to another by value.
     */
	public int compareTo(RangedInt that) {
	    // Explicit comparison is used instead of subtraction, which can overflow. For example,
	    // Integer.MIN_VALUE minus 1 wraps to Integer.MAX_VALUE and would report the wrong order.
	    return _value < that._value ? -1 : (_value == that._value ? 0 : 1);
	}

    /**
     * Compare this Object to the passed Object.
     * 
     * @param o The other Object.
     * @return -1 if less, 0 if equal, 1 if greater.
     * @throws ClassCastException if that is not the same or a compatible type.
     */
    public int compareTo(Object o) {
        // A non-RangedInt argument throws ClassCastException. A null argument passes the cast and
        // then throws NullPointerException when its value is read.
        return compareTo((RangedInt) o);
    }
}
