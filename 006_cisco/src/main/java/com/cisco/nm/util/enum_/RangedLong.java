package com.cisco.nm.util.enum_;

import java.io.Serializable;

/**
 * A subclass of this class conceptually represents an enumeration of values
 * occupying a continuous long range. This concept is used mostly in order to
 * avoid representing such types using a Java long, and instead rely on the
 * compile-time and run-time type-checking provided by Java. A notable exception
 * is the existence of the longValue() method, which permits read access to the
 * underlying larger value.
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
public abstract class RangedLong implements Comparable, Serializable {
    /**
     * The value associated with this RangedValue.
     */
    protected long _value;
    
    /**
     * The protected constructor of this class, to be used by derivatives.
     */
	protected RangedLong() {
	}
    
    /**
     * Get the location on a continuum which this enumeration represents. This
     * mechanism is intended only to allow the system to use this type to
     * perform comparisons based on the spatial relationship between members of
     * the enumeration.
     * 
     * @returns The uniqueness location represented by this enumeration.
     */
	public long longValue() {
		// No range check is applied on read. A new instance holds 0 until setValue is called.
		return _value;
	}

    /**
     * Set the location on a continuum which this enumeration represents. This
     * mechanism is intended only to allow the system to use this type to
     * perform comparisons based on the spatial relationship between members of
     * the enumeration.
     * 
     * @params long v The long value to represent in this enumeration.
     * @throws OutOfRangeException if the value is outside the range
     */
	public void setValue(long v) {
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
	 * @return long The minimum value.
	 */
	public abstract long getMinValue();
	
	/**
	 * Gets the maximum value represented by this type.
	 * 
	 * @return long The maximum value.
	 */
	public abstract long getMaxValue();
	
	/**
     * Generate the conventional String representation of the long value
     * associated with this RangedLong.
     * 
     * @return The associated value.
     */
	public final String toString() {
		// Declared final, so every subclass prints just the decimal number.
		return Long.toString(_value);
	}

	/*
	 * Generate the appropriate hash code based on the value of this object.
	 * 
	 * @return The hash code for this object.
	 */
	public int hashCode() {
		// The upper 32 bits are folded into the lower ones, so values differing only above bit 31
		// still hash apart. For example, 1L << 32 gives 1, and 5 gives 5.
		return (int) (_value ^ (_value >>> 32));
	}

	/**
     * Are these two RangedLongs equal?
     * 
     * @param o The other ranged-long.
     * @return <code>true</code> if this Object and that Object have the same
     *         long value (i.e., are representation equivalents), <code>false</code>
     *         otherwise.
     */
	public boolean equals(Object o) {
		// Any two RangedLong subclasses holding the same value are equal, regardless of their
		// concrete type.
		if (o instanceof RangedLong && _value == ((RangedLong) o)._value)
			return true;
		else
			return false;
	}

    /*
     * Compare this RangedLong to another by value.
     */
	public int compareTo(RangedLong that) {
	    // Subtraction cannot be used here. The difference of two longs may overflow, and it also
	    // would not fit the int result.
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
        // A non-RangedLong argument throws ClassCastException. A null argument passes the cast and
        // then throws NullPointerException when its value is read.
        return compareTo((RangedLong) o);
    }
}
