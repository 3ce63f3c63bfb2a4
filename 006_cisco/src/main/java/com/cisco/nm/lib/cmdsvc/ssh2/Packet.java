package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

/**
 * Represents an SSH packet, or sequence of 0 or more bytes that take the
 * following form:
 * <code>
 *   uint32    packet_length
 *   byte      padding_length
 *   byte[n1]  payload; n1 = packet_length - padding_length - 1
 *   byte[n2]  random padding; n2 = padding_length
 *   byte[m]   mac (Message Authentication Code - MAC); m = mac_length
 * </code>
 */
class Packet
{
   private static LogWrapper log = LogWrapper.instance( "Packet" );
   
    //**************************
   // Package Access Variables
  //**************************
   
   final UInt32 _pktLen;
   
   final int _padLen;
   
   /** Actual data. */
   final byte[] _payload;
   
   /** Padding, filled with random bytes by <code>encode()</code> */
   final byte[] _padding;
   
   /** Not part of the packet.
     * Here to facilitate data conversion
     */
   final int _totalLen;

    //*******************
   // Primary Accessors
  //*******************

   MsgType getType() { return MsgType.get( _payload[0] ); }
   
    //******************************
   // Object & Primitive Conversion
  //******************************
   
   byte[] encode() throws Ssh2Exception {
      if ( Env._ver ) {
         log.verbose( "Packet.encode()" );
      }
      
      byte[] data = new byte[ _totalLen ];
      
      if ( Env._ver ) {
         log.verbose( "_totalLen == " + _totalLen );
      }
      
      byte[] pktLenField = _pktLen.encode();
      
      if ( Env._ver ) {
         log.verbose( "_pktLen.encode() == " + StrUtil.toHexString(_pktLen.encode()) );
      }
      
      
      int count = 0;
      for ( ; count < 4; ++count )
         data[ count ] = pktLenField[ count ];
      
      // Only the low byte is written. The padding is at most block size plus 3, so it fits only
      // while the block size is at most 252.
      data[ count ] = (byte) ( _padLen & 0xFF );
      
      if ( Env._ver ) {
         log.verbose( "padLen == " + (byte) ( _padLen & 0xFF ) );
      }
      
      ++count;
      
      System.arraycopy( _payload, 0, data, count, _payload.length );
      count += _payload.length;
      
      // The padding is refilled on every call, so two encodings of the same packet differ in their
      // padding bytes.
      Util.fillRandom( _padding );
      
      System.arraycopy( _padding, 0, data, count, _padding.length );
      count += _padding.length;
      
      // Guards against _totalLen disagreeing with the field sizes summed here.
      if ( count != _totalLen )
         throw new Ssh2Exception( "count(" + count + ") != _totalLen(" +
                                  _totalLen + ")" );
      
      return data;
   }
   
   /**
    * See Packet.create( byte[], int )
    */
   static Packet create( Buffer payload, int blocksize ) {
      return Packet.create( payload.getBytes(), blocksize );
   }
   
   /**
    * @param blocksize byte-size of cipher block
    */
   static Packet create( byte[] payload, int blocksize ) {
      return new Packet( payload, blocksize );
   }
   
   /**
    * Padding is at least 4 bytes and brings the 4-byte length, the 1-byte padding length, the
    * payload and the padding to a multiple of the block size, which is never less than 8.
    */
   private Packet( byte[] payload, int blocksize ) {
      if ( Env._ver ) {
         log.verbose( "Packet(byte[],blocksize)" );
      }
      
      _payload = payload;
       
      // The total number of bytes contained by all the fields except
      // the MAC should be a multiple of the cipher block size.
      
      // Length of packet_length, padding_length and payload, excluding
      // padding and MAC
      int noMacLen = 5 + _payload.length;
      
      // Block size is bounded below by 8
      int bs = ( (blocksize < 8) ? 8 : blocksize );
      
      // Bytes occupied in the last block
      int r = noMacLen % bs;
      
      // tmpPadLen is the number of bytes left to fill the last block
      int tmpPadLen = bs - r;
      
      // if fewer than 4 bytes are left, fill the last block and
      // allocate a new one
      if ( tmpPadLen < 4 ) {
         // Example with block size 8 and an 18-byte payload: 23 bytes, r is 7, only 1 byte is
         // left, so the padding is 9 and the total is 32.
         _padLen = tmpPadLen+bs;
      }
      // otherwise just fill the last block
      else {
         // Example with block size 8 and a 20-byte payload: 25 bytes, r is 1, the padding is 7 and
         // the total is 32. When r is 0 a whole block of padding is added.
         _padLen = tmpPadLen;
      }
      
      if ( Env._ver ) {
         log.verbose( "padding length: " + _padLen );
      }
      
      // The packet_length field counts the bytes in the packet that
      // follow the packet_length field itself, excluding the MAC
      int pktLen = 1 + _payload.length + _padLen;
      
      _pktLen = new UInt32( pktLen );
      
      _padding = new byte[ _padLen ];
      
      // The total covers the length field, the padding length, the payload and the padding. The
      // MAC is not included.
      _totalLen = 4 + pktLen;
   }
   
   static Packet parse( Buffer packet ) throws Ssh2Exception {
      if ( Env._ver ) {
         log.verbose( "Packet.parse(Buffer)" );
      }
      
      return new Packet( packet );
   }
   
   /**
    * Holding the buffer's lock for the whole parse keeps this sequence of reads from interleaving
    * with other code that also locks the buffer.
    */
   private Packet( Buffer buf ) throws Ssh2Exception {
      if ( Env._ver ) {
         log.verbose( "Packet(Buffer)" );
      }
      
      synchronized (buf) {
         _pktLen = buf.nextUInt32();
         if ( Env._ver ) { log.verbose( "_pktLen == " + _pktLen ); }
         
         _padLen = Util.byteToInt( buf.nextByte() );
         if ( Env._ver ) { log.verbose( "_padLen == " + _padLen ); }
         
         int pktLen = _pktLen.intValue();
         if ( Env._ver ) { log.verbose( "(int)pktLen == " + pktLen ); }
         
         // Rejects a length that is negative as an int, or that would overflow when the 4 bytes of
         // the length field are added.
         if ( pktLen < 0 || pktLen > Integer.MAX_VALUE - 4 ) {
            throw new Ssh2Exception
               ( "packet_length specified in SSH header (" + _pktLen +
                 ") is out of range" );
         }
         
         _totalLen = pktLen + 4;
         if ( Env._ver ) { log.verbose( "_totalLen == " + _totalLen ); }
         
         int bufLen = buf.length();
         if ( Env._ver ) { log.verbose( "buf.length() == " + bufLen ); }
         
         if ( Env._ver ) {
            log.verbose( "Buffer:\n" + buf );
         }
         
         // The buffer must hold the whole packet. Extra bytes are only logged here and are dealt
         // with after the padding is read.
         if ( bufLen < _totalLen ) {
            throw new Ssh2Exception
               ( "bytes in PacketBuffer (" + bufLen + ") less than bytes " +
                 "specified in SSH header (" + _totalLen + ")" );
         }
         
         if ( bufLen != _totalLen ) {
            if ( Env._dbg ) {
               log.debug
                  ( "bytes in PacketBuffer (" + bufLen + ") do not match bytes " +
                    "specified in SSH header (" + _totalLen + ")" );
            }
         }
         
         // Packet Payload
         
         int payloadLen = pktLen - _padLen - 1;
         if ( Env._ver ) {
            log.verbose( "Payload length: " + payloadLen );
         }
         
         // Fails when the padding length leaves no room for even the padding length byte itself.
         if ( payloadLen < 0 ) {
            throw new Ssh2Exception
               ( "padding_length (" + _padLen + ") exceeds packet_length (" +
                 pktLen + ")" );
         }
         
         byte[] tmpPayload = new byte[ payloadLen ];
         int    count      = buf.nextBytes( tmpPayload );
         
         if ( count != payloadLen )
            throw new Ssh2Exception( "count=" + count +
                                     ",payloadLen=" + payloadLen );
         
         // Packet Padding
         
         _padding = new byte[ _padLen ];
         count    = buf.nextBytes( _padding );
         
         if ( count != _padLen )
            throw new Ssh2Exception( "count=" + count +
                                     ",paddingLen=" + _padLen );
         
         // Copy any extra bytes into payload
         
         if ( buf.available() > 0 ) {
            // This is ok for KEXINIT msgs. Tack extra bytes on
            // to payload
            if ( tmpPayload.length > 0 &&
                 tmpPayload[0] == MsgType.SSH_MSG_KEXINIT._code ) {
               // Only a KEXINIT payload absorbs bytes that follow the padding. After this, the
               // payload length no longer equals packet_length minus padding minus 1.
               byte[] tmp = new byte[ tmpPayload.length +
                                      buf.available() ];
               System.arraycopy( tmpPayload, 0, tmp, 0, tmpPayload.length );
               
               buf.nextBytes( tmp, tmpPayload.length, buf.available() );
               
               if ( Env._dbg ) {
                  log.debug( "Tacking on " +
                             (tmp.length - tmpPayload.length) +
                             " extra bytes for KEXINIT" );
               }
               
               _payload = tmp;
            }
            // Any other MsgType means there were more than 1 packet
            // in this PacketBuffer
            else {
               // For any other message type, leftover bytes are treated as a second packet and the
               // parse fails.
               throw new Ssh2Exception
                  ( "PacketBuffer must contain more than 1 packet; "+
                   buf.available() + " bytes available." );
            }
         }
         else {
            _payload = tmpPayload;
         }
      }
   }
   
    //********************
   // Object Identity API
  //********************
   
   public String toString() {
      StringBuffer sb = new StringBuffer();
      
      // Reads the first payload byte, so an empty payload throws here.
      sb.append
         ( "packet type: " + MsgType.get( _payload[ 0 ] ) + "\n" );
      
      sb.append
         ( "packet_length: " + _pktLen.intValue()          + "\n" );
      
      sb.append
         ( "padding_length: " + _padLen                    + "\n" );
      
      sb.append ( StrUtil.toHexString( _payload, 20 ) );
      
      return sb.toString();
   }
   
}
