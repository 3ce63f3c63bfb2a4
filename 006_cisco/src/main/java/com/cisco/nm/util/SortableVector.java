/*
 * Vector that sorts itself in place with quicksort, leaving the ordering to a subclass's isLess.
 * One factory supplies String ordering, and another returns a Hashtable's keys sorted that way.
 */
package com.cisco.nm.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SortableVector extends Vector {
    public void sort() {
	int s = size();
	if (s > 1) {
	    quicksort(0, s-1);
	}
    }
    
    protected abstract boolean isLess(Object elem1, Object elem2);
    
    private void quicksort(int left, int right) {
	if (left >= right) {
	    return;
	}
	Object tmp;
	// The middle element is swapped to left as the pivot, and smaller elements gather at
	// left+1..last before the pivot moves to last. Elements not less than the pivot end up to its
	// right, so the original order of equal elements is not kept.
	int middle = (left + right) / 2;
	tmp = elementAt(left);
	setElementAt(elementAt(middle), left);
	setElementAt(tmp, middle);
	int last = left;
	for (int i=left+1; i <= right; i++) {
	    if (isLess(elementAt(i), elementAt(left))) {
		last ++;
		tmp = elementAt(last);
		setElementAt(elementAt(i), last);
		setElementAt(tmp, i);
	    }
	}
	tmp = elementAt(left);
	setElementAt(elementAt(last), left);
	setElementAt(tmp, last);
	quicksort(left, last-1);
	quicksort(last+1, right);
    }
    
    public static SortableVector newStringSortableVector() {
	return new SortableVector () {
	    /**
	     *
	     * @param elem1 element of type string.
	     * @param elem2 element of type string.
	     *
	     * @see SortableVector
	     */
	    protected boolean isLess(Object elem1, Object elem2) {
		if (((String)elem1).compareTo((String)elem2) < 0) {
		    return true;
		} else {
		    return false;
		}
	    }
	};
    }
    
    /**
     * Every key must be a String, or isLess throws ClassCastException.
     */
    public static Vector /* of String */ getSortedHashtableStringKeys(Hashtable t) {
	SortableVector v = newStringSortableVector();
	Enumeration e = t.keys();
	while (e.hasMoreElements()) {
	    v.addElement(e.nextElement());
	}
	v.sort();
	return v;
    }
}
