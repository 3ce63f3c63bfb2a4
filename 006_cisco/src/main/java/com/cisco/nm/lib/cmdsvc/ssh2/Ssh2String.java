package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.util.StringTokenizer;

/**
 * An SSH2 String is represented as a length field of 32 bits signifying
 * the length of an ensuing sequence of literal characters
 */
public class Ssh2String implements PrimitiveIf
{
   byte[] _val;
   
   public Ssh2String( String s ) { 
      // null becomes an empty value. getBytes() uses the platform default charset, so non-ASCII
      // text encodes differently across platforms.
      if ( s == null )
         _val = new byte[0];
      else
         _val = s.getBytes();
   }
   
   /**
    * Goes through the copying constructor, so the clone does not share this array.
    */
   public Object clone() {
      return new Ssh2String( _val );
   }
   
   /**
    * Copies the given bytes; null gives an empty string
    */
   public Ssh2String( byte[] data ) {
      if ( data == null )
         _val = new byte[ 0 ];
      else {
         int len = data.length;
         _val    = new byte[ len ];
         
         System.arraycopy( data, 0, _val, 0, len );
      }
   }
   
   /**
    * Utility constructor, unnecessary for general use
    */
   Ssh2String( byte[] data, int ofs, int len ) {
      // There is no null check, and ofs and len must lie within data or the copy throws.
      _val = new byte[ len ];
      System.arraycopy( data, ofs, _val, 0, len );
   }
   
   public Ssh2String() { this( (byte[])null ); }
   
   /**
    * Removes up to nofBytes leading bytes from this string and returns
    * them as a new string
    */
   Ssh2String biteOffChunk( int nofBytes ) {
      // A count larger than the value is clamped, so the whole value is taken and this string
      // becomes empty. A negative count throws when the new arrays are allocated.
      if ( nofBytes > _val.length ) {
         nofBytes = _val.length;
      }
      
      Ssh2String s = new Ssh2String( _val, 0, nofBytes );
      
      byte[] nval  = new byte[ _val.length - nofBytes ];
      
      System.arraycopy( _val, nofBytes, nval, 0, nval.length );
      
      _val = nval;
      
      return s;
   }
   
   /**
    * Returns the 4-byte length field followed by the value
    */
   public byte[] encode() { 
      int vlen = _val.length;
      // Example: a 2-byte value encodes as 6 bytes, a 4-byte length holding 2 followed by the two
      // value bytes.
      byte[] ba = new byte[ vlen + 4 ];
      byte[] lenField = UInt32.intToUInt32( vlen );
      
      for ( int i=0; i<4; ++i ) {
         ba[ i ] = lenField[ i ];
      }
      
      System.arraycopy( _val, 0, ba, 4, vlen );
      
      return ba;
   }
   
   public int encodeLength()  { return _val.length + 4; }
   
   /**
    * Returns the internal array itself, so changes by the caller show through in this string.
    */
   public byte[] value()      { return _val; }
   
   public int valueLength() { return _val.length; }
   
   
   public String toString()  { return new String( _val ); }
   public String toHexString()  { return StrUtil.toHexString( _val, Env._hexCols ); }
   
   
   /**
    * An empty string is never equal to anything
    */
   public boolean equals( Ssh2String s ) {
      
      // Even two empty strings compare unequal, so equals(String) with null or "" is always false.
      // A null argument throws once this value is non-empty.
      if ( _val.length == 0 )
         return false;
      
      if ( _val.length != s._val.length )
         return false;
      
      for ( int i=0; i<_val.length; ++i ) {
         if ( _val[ i ] != s._val[ i ] ) {
            return false;
         }
      }
      
      return true;
   }
   
   public boolean equals( String s ) {
      return this.equals( new Ssh2String( s ) );
   }
   
   public int indexOf( String s ) { return new String( _val ).indexOf( s ); }
   
   
   public String[] tokenize( String delimiter ) {
      // StringTokenizer skips runs of delimiters, so empty tokens never appear in the result.
      StringTokenizer st = new StringTokenizer( toString(), delimiter );
      
      final  int tokens = st.countTokens();
      
      String[] sa = new String[ tokens ];
      
      for ( int i=0; i<tokens; ++i ) {
         sa[ i ] = st.nextToken();
      }
      
      return sa;
   }
   
   public static void main( String[] args ) {
      
      for ( int i=0; i<args.length; ++i ) {
         Ssh2String s = new Ssh2String( args[i] );
         
         println( "args["+i+"] ('"+args[i]+"') ->" );
         println( "\ts.toString(): '"+s.toString()+"'"+
                  ", s.valueLength(): "+s.valueLength()+
                  ", s.encodeLength() == "+s.encodeLength() );
      }
   }
   
   public static void println( Object o ) {
      System.out.println( o );
   }
}
