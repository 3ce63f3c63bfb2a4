package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * An SSH uint32: four bytes, most significant first. The value is kept in an int, so values of
 * 2^31 and above read as negative through intValue().
 */
public class UInt32
{
   private int _val;

   public UInt32( int val ) {
      _val = val;
   }

   /**
    * Reads the first four bytes of data.
    */
   public UInt32( byte[] data ) {
      this( ( ( data[0] & 0xFF ) << 24 ) | ( ( data[1] & 0xFF ) << 16 ) |
            ( ( data[2] & 0xFF ) << 8 ) | ( data[3] & 0xFF ) );
   }

   public static byte[] intToUInt32( int val ) {
      return new byte[] { (byte) ( val >>> 24 ), (byte) ( val >>> 16 ),
                          (byte) ( val >>> 8 ), (byte) val };
   }

   public int intValue() { return _val; }

   public byte[] encode() { return intToUInt32( _val ); }

   public Object clone() { return new UInt32( _val ); }

   /**
    * Adds one, wrapping from 2^32 - 1 to 0.
    */
   void increment() { _val++; }

   public boolean equals( Object o ) {
      return ( o instanceof UInt32 ) && ( (UInt32) o )._val == _val;
   }

   public int hashCode() { return _val; }

   public String toString() { return Long.toString( _val & 0xFFFFFFFFL ); }
}
