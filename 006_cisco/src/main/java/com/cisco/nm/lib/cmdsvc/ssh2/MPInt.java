/*
 * Holds an arbitrary-precision integer both as a BigInteger and as its two's-complement byte
 * array, and writes it as a 4-byte length followed by those bytes. Zero is kept as a null byte
 * array, which encode, encodeLength, valueLength and toString each test for. encode and
 * encodeLength apply the same padding rule and must change together.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.math.BigInteger;

public class MPInt implements PrimitiveIf
{
  public MPInt( BigInteger bi ) {
    _bi = bi;
    if ( bi.signum() == 0 ) _val = null;
    else _val = _bi.toByteArray();
  }

  /**
   * Copies the caller's array, then reads it as signed big-endian two's complement. An array of
   * zero bytes such as {0x00} still keeps its byte, so encode writes length 1 followed by 00.
   */
  public MPInt( byte b[] ) {
    int len = b.length;
    // No bytes is zero, as the wire writes it; zero keeps _val null, as above.
    if ( len == 0 ) { _bi = BigInteger.ZERO; return; }
    _val = new byte[len];
    System.arraycopy( b, 0, _val, 0, len );
    _bi = new BigInteger( _val );
  }

  public MPInt( int i ) {
    this( new BigInteger( String.valueOf( i ) ) );
  }

  public MPInt( long l ) {
    this( new BigInteger( Long.toString( l ) ) );
  }

  public MPInt( String val, int radix ) {
    this( new BigInteger( val, radix ) );
  }

  public BigInteger bigIntValue() {
    return _bi;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( "MPInt:" );
    if ( _val == null ) {
      sb.append( "0" );
    } else {
      sb.append( new StringBuffer( "size=" ).append( _val.length ).append( "\n" ).toString() );
      sb.append( StrUtil.toHexString( _val, 20 ) );
    }
    return sb.toString();
  }

  /**
   * Four zero bytes, meaning a length of zero and no value bytes; every encode of zero returns
   * this same array.
   */
  static final byte[] zero = new byte[4]; // initialized to zero

  public byte[] encode() {
    if ( _val == null ) return zero;

    int len = _val.length;
    byte[] ba;
    // When the top bit of the first byte is set, one extra 00 byte follows the length and is
    // counted in it. For the bytes f0 15 aa 0f used in main, the result is 00 00 00 05 00 f0 15 aa
    // 0f, which is nine bytes.
    if ( ( _val[0] & 0x80 ) != 0 ) {
      ba = new byte[len+5];
      byte b[] = UInt32.intToUInt32( len + 1 ); // 4 bytes
      for ( int i = 0; i < 4; i++ )
        ba[i] = b[i];
      ba[4] = 0; // add zero pad to designate postive number
      System.arraycopy( _val, 0, ba, 5, len );
      return ba;
    } else {
      ba = new byte[len+4];
      byte b[] = UInt32.intToUInt32( len ); // 4 bytes
      for ( int i = 0; i < 4; i++ )
        ba[i] = b[i];
      System.arraycopy( _val, 0, ba, 4, len );
      return ba;
    }
  }

  /**
   * Must match encode byte for byte: 4 for zero, otherwise 4 plus the value length, plus 1 when
   * the top bit of the first byte is set; main's sample gives 9.
   */
  public int encodeLength() {
    if ( _val == null ) return zero.length;
    int len = _val.length + 4;
    if ( ( _val[0] & 0x80 ) != 0 ) len++; // add byte for 0 pad
    return len;
  }

  public byte[] value() {
    return _val;
  }

  public int valueLength() {
    return _val == null ? 0 : _val.length;
  }

  public static void main( String args[] ) {
    byte[] ba = { (byte)0xf0, (byte)0x15, (byte)0xaa, (byte)0x0f };
    MPInt mpint = new MPInt( ba );
    BigInteger bigint = new BigInteger( ba );
    println( new StringBuffer( "toHexString( ba ):\n" ).append( StrUtil.toHexString( ba, 20 ) ).toString() );
    println( new StringBuffer( "mpint.toString():\n" ).append( mpint.toString() ).toString() );
    println( new StringBuffer( "mpint.encode():\n" ).append( StrUtil.toHexString( mpint.encode(), 20 ) ).toString() );
    println( new StringBuffer( "mpint.valueLength():" ).append( mpint.valueLength() ).toString() );
    println( new StringBuffer( "mpint.encodeLength():" ).append( mpint.encodeLength() ).toString() );
    println( "\n" );
    println( new StringBuffer( "toHexString(mpint._val):\n" ).append( StrUtil.toHexString( mpint._val, 20 ) ).toString() );
    println( new StringBuffer( "toHexString(bigint.toByteArray()):\n" ).append( StrUtil.toHexString( bigint.toByteArray(), 20 ) ).toString() );
  }

  protected byte[] _val;
  protected BigInteger _bi;

  public static void println( Object o ) {
    System.out.println( o );
  }
}
