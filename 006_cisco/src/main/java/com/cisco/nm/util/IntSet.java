package com.cisco.nm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

// a set of integers ...
// implemented as a linked list of integer ranges ...
public class IntSet implements Serializable
{
    // kept at its value from before equals(Object) was added, so stored sets still read
    static final long serialVersionUID = 1011447455155579859L;

    /**
     * One run of consecutive members, start to end inclusive. Chunks stay in ascending order and
     * never overlap or touch, because add merges neighbours.
     */
    class Chunk implements Serializable
    {
	Chunk prev;
	Chunk next;
	int start;
	int end;
    }
    
    /**
     * Counts members, not chunks.
     */
    private int _size;
    /**
     * Sentinel that never holds members. The list is circular through it, so every walk starts at
     * _anchor.next and stops on returning to _anchor.
     */
    private Chunk _anchor = new Chunk();
    
    public IntSet()
    {
	_anchor.prev = _anchor; // an empty circular list ...
	_anchor.next = _anchor;
    }
    
    public int size()
    {
	return _size;
    }
    
    public boolean isEmpty()
    {
	return _size < 1;
    }
    
    public boolean contains( int v )
    {
	for( Chunk ch=_anchor.next; ch != _anchor; ch=ch.next )
	    if( ch.start <= v && v <= ch.end )
		return true;
	
	return false;
    }
    
    /**
     * Visits members in ascending order, one call per value.
     */
    public void visit( IntSetVisitor visitor ) throws Exception
    {
	for( Chunk ch=_anchor.next; ch != _anchor; ch=ch.next )
	    for( int i=ch.start;  i <= ch.end;  i++ )
		visitor.visit( i );
    }
    
    public java.util.Iterator iterator()
    {
	return new Enumerator(); // an IntSet is also enumerable
    }
    
    public int[] toArray() // return all members of this set as an array
    {
	return toArray( new int[ _size ] );
    }
    
    public int[] toArray( int a[] ) // return all members of this set as an array
    {
	// The given array is reused only if its length is exactly _size.
	if( a.length != _size )
	    a = new int[ _size ];
	
	int dst = 0;
	for( Chunk ch=_anchor.next; ch != _anchor; ch=ch.next )
	    for( int i=ch.start;  i <= ch.end;  i++ )
		a[ dst++ ] = i;
	
	return a;
    }
    
    public boolean add( int v ) // add an member ...
    {
	// check if this item will coalesce two adjacent chunks...
	// keep looking and/or add each item into list according to its value ...
	Chunk ch=_anchor.next;
	while( ch != _anchor ) {
	    // Chunks are ascending, so once v+1 is below ch.start no later chunk can hold or touch v.
	    // E.g. chunks 3-5 and 9: adding 7 breaks at 9 and inserts 7 between them.
	    if( v + 1 >= ch.start ) {            // keep looking if v is way beyond ch ...

		if( v + 1 == ch.start ) {        // is chunk too high and right above v?
		    ch.start--;  _size++;
		    return true;
		} else if( ch.start <= v && v <= ch.end ) { // is chunk too high and include v?
		    return false;
		} else if( ch.end + 1 == v ) {         // is chunk too low and right below v?
		    // Merges when v fills a one-value gap. E.g. chunks 3-5 and 7-9: adding 6 leaves the
		    // single chunk 3-9.
		    if( ch.next == _anchor || v + 1 != ch.next.start ) {
			ch.end++;  _size++;        // nope, just extend ch's end ...
		    } else {                       // yeap, collapse ch and ch.next into ch ...
			ch.end = ch.next.end;
			ch.next = ch.next.next;
			ch.next.prev = ch;
			_size++;
		    }
		    return true;
		}
		
		// chunk still inspected is still too low with nothing to coalesce
		ch = ch.next;
	    } else {
		break; // out of the loop and insert new chunk here ...
	    }
	}
	
	// add a new chunk by linking it between ch.prev and ch ...
	Chunk nch = new Chunk();
	nch.start = nch.end = v;
	nch.prev = ch.prev;
	nch.next = ch;
	nch.prev.next = nch;
	nch.next.prev = nch;
	_size++;
	
	return true;
    }
    
    private boolean add( int a, int b ) // add a member range ...
    {
	boolean f = false;
	
	// Endpoints may come in either order and both are included. Values are added one at a time.
	if( a < b ) {
	    for( int i=a;  i <= b;  i++ )
		f |= add( i );
	    return f;
	} else {
	    for( int i=a;  i >= b;  i-- )
		f |= add( i );
	    return f;
	}
    }
    
    public boolean add( String s ) // add a list of ranges ...
    {
	boolean f = false;
	
	StringTokenizer st = new StringTokenizer( s, "," );
	while( st.hasMoreTokens() ) {
	    String e = st.nextToken().trim();
	    int p = e.indexOf( '-' );
	    // p > 0 makes a leading '-' a sign, so "-4" is one negative value while "2-5" adds 2 to 5.
	    if( p > 0 && p+1 < e.length() ) {
		f |= add( Integer.parseInt( e.substring( 0, p ).trim() ),
			  Integer.parseInt( e.substring( p+1 ).trim() ) );
	    } else {
		f |= add( Integer.parseInt( e ) );
	    }
	}
	
	return f;
    }
    
    public boolean add( int[] vs )         // add members from the array ...
    {
	boolean f = false;
	for( int i=0;  i < vs.length;  i++ )
	    f |= add( vs[i] );
	return f;
    }
    
    public boolean remove( int v ) // remove an member ...
    {
	for( Chunk ch=_anchor.next; ch != _anchor; ch=ch.next ) {
	    // Three cases: v at the start (drop the chunk or shrink it), v strictly inside (split it),
	    // or v at the end (shrink it).
	    if( v == ch.start ) {
		if( v == ch.end ) {
		    ch.prev.next = ch.next;  // remove the whole chunk ..
		    ch.next.prev = ch.prev;
		} else {
		    ch.start++;
		}
		_size--;
		return true;
	    } else if( ch.start < v && v < ch.end ) {
		// split the chunk into two chunks around v ...
		Chunk nch = new Chunk();
		// E.g. removing 5 from 3-9 leaves 3-4 and 6-9.
		nch.start = v+1;  nch.end = ch.end;  ch.end = v-1;
		nch.prev = ch;    nch.next = ch.next;
		nch.prev.next = nch;  nch.next.prev = nch;
		_size--;
		return true;
	    } else if( v == ch.end ) {
		ch.end--; 
		_size--;
		return true;
	    }
	}
	return false;
    }
    
    public boolean containsAll( IntSet c ) // do this set contain all items in set c ..
    {
	for( Chunk ch=c._anchor.next; ch!=c._anchor; ch=ch.next )
	    for( int i=ch.start;  i <= ch.end;  i++ )
		if( !contains( i ) )
		    return false;
	return true;
    }
    
    public boolean retainAll( IntSet c ) // remove this set's member that are not in set c ..
    {
	boolean f = false;
	
	// Iterates over a copy, because remove changes the chunks. add(v) on a kept value always
	// returns false, since v is already a member.
	int[] a = toArray(); /* toArray copies the entire array */
	for( int i=0;  i < a.length;  i++ ) {
	    int v = a[i];
	    if( c.contains( v ) ) {
		f |= add( v );
	    } else {
		f |= remove( v );
	    }
	}
	return f;
    }
    
    public boolean removeAll( IntSet c ) // remove this set's member that are also in set c ..
    {
	boolean f = false;
	
	for( Chunk ch=c._anchor.next; ch!=c._anchor; ch=ch.next )
	    for( int i=ch.start;  i <= ch.end;  i++ )
		f |= remove( i );
	return f;
    }
    
    public void clear()
    {
	_size = 0;
	_anchor = new Chunk();
	_anchor.prev = _anchor; // an empty circular list ...
	_anchor.next = _anchor;
    }
    
    /**
     * Chunks are maximal runs, so equal sets have identical chunk lists and can be compared chunk
     * by chunk.
     */
    public boolean equals( IntSet that )
    {
	Chunk this_ch = _anchor.next;
	Chunk that_ch = that._anchor.next;
	for(;;) {
	    if( this_ch == _anchor ) // true if 'this' reaches the end of list ...
		return that_ch == that._anchor;
	    else if (that_ch == that._anchor ) // false if 'that' reaches end of list before 'this' ...
		return false;
	    else if (this_ch.start != that_ch.start || this_ch.end != that_ch.end ) 
		return false;
	    // continue ...
	    this_ch = this_ch.next;
	    that_ch = that_ch.next;
	}
    }
    
    public boolean equals( Object o )
    {
	return o instanceof IntSet && equals( (IntSet) o );
    }
    
    /**
     * Equal sets give equal sums. E.g. {1-3, 7} gives 1+3+7+7 = 18.
     */
    public int hashCode() { 
	int sum = 0;
	for( Chunk ch=_anchor.next; ch!=_anchor; ch=ch.next )
	    sum += ch.start + ch.end;
	return sum;
    }
    
    public String toString( String separator )
    {
	StringBuffer sb = new StringBuffer();
	
	for( Chunk ch=_anchor.next; ch != _anchor; ch=ch.next ) {
	    if( sb.length() > 0 )
		sb.append( separator );
	    if( ch.start == ch.end )
		sb.append( ch.start );
	    else {
		sb.append( ch.start );
		sb.append( "-" );
		sb.append( ch.end );
	    }
	}
	
	return sb.toString();
    }
    
    public String toString()
    {
	return toString( "," );
    }
    
    public static void main( String args[] )
    {
	try {
	    IntSet set = new IntSet();
	    
	    for( int i=0;  i < args.length;  i++ ) {
		
		String s = args[i];
		
		if( s.startsWith( "-" ) )
		    set.remove( Integer.parseInt( s.substring( 1 ).trim() ) );
		else
		    set.add( s );
		
		System.out.println( "set = " + set ); 
	    }
	} catch( Exception ex ) {
	    ex.printStackTrace();
	    System.exit( 1 );
	}
    }
    
    /**
     * Walks the live chunk list. Being back at the anchor means the end.
     */
    private class Enumerator implements Enumeration, Iterator
    {
	Chunk _currCh;
	int   _currVal;
	
	Enumerator()
	{
	    _currCh = _anchor.next;
	    _currVal = _currCh.start;
	}
	
	public boolean hasMoreElements()
	{
	    return _currCh != _anchor;
	}
	
	public Object nextElement()
	{
	    int v = _currVal;
	    
	    if( _currVal < _currCh.end ) {
		_currVal++;
	    } else {
		_currCh = _currCh.next;
		// On reaching the anchor, _currVal takes the anchor's start, which is never returned
		// because hasMoreElements is then false.
		_currVal = _currCh.start;
	    }
	    
	    return new Integer( v );
	}
	
	public boolean hasNext()
	{
	    return hasMoreElements();
	}
	
	public Object next()
	{
	    return nextElement();
	}
	
	public void remove()
	{
	    throw new UnsupportedOperationException();
	}
    }
}
