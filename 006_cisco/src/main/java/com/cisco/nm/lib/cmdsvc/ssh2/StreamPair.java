package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The SSH2 binary packet protocol over a socket's streams. Until Ssh2Engine sets the ciphers and
 * MACs at NEWKEYS, packets go in the clear and without MAC.
 */
class StreamPair
{
   CipherAlgo _inCipher;
   CipherAlgo _outCipher;
   MacAlgo    _inMac;
   MacAlgo    _outMac;

   private Socket       _sock;
   private InputStream  _in;
   private OutputStream _out;

   private int _inSeq = 0;
   private int _outSeq = 0;

   // The packet being read: raw bytes so far, and its first block once decrypted. They survive a
   // socket timeout, so the next readPacket() goes on where the last one stopped.
   private byte[] _raw = new byte[ 1024 ];
   private int    _have = 0;
   private byte[] _first = null;
   private int    _need = 0;

   private LogWrapper log = LogWrapper.instance( this );


   StreamPair( Socket sock ) throws IOException {
      _sock = sock;
      _in = new BufferedInputStream( sock.getInputStream() );
      _out = sock.getOutputStream();
   }

   //--------------------------------------------------------------------------
   /**
    * Sends msg as one packet.
    */
   void write( MsgEncodeIf msg ) throws IOException, Ssh2Exception {
      int bs = ( _outCipher == null ) ? 8 : _outCipher.getBlockSize();
      write( Packet.create( msg.encode(), bs ) );
   }

   //--------------------------------------------------------------------------
   /**
    * Sends the packet, encrypted and followed by its MAC once keys are in use.
    */
   synchronized void write( Packet pack ) throws IOException, Ssh2Exception {
      byte[] clear = pack.encode();
      byte[] mac = new byte[ 0 ];

      if ( _outMac != null ) {
         _outMac.update( UInt32.intToUInt32( _outSeq ) );
         _outMac.update( clear );
         mac = new byte[ _outMac.getMacSize() ];
         System.arraycopy( _outMac.doFinal(), 0, mac, 0, mac.length );
      }
      _outSeq++;

      byte[] data = ( _outCipher == null ) ? clear : _outCipher.update( clear );
      _out.write( Util.concat( data, mac ) );
      _out.flush();
   }

   //--------------------------------------------------------------------------
   /**
    * Sends raw bytes, such as the version line.
    */
   synchronized void write( byte[] ba ) throws IOException {
      _out.write( ba );
   }

   void flush() throws IOException {
      _out.flush();
   }

   int available() throws IOException {
      return _in.available();
   }

   void close() throws IOException {
      _sock.close();
   }

   //--------------------------------------------------------------------------
   /**
    * Reads the version line: bytes up to and including the first LF, at most ba.length of them,
    * so that no byte of the packet after it is taken. Returns the count, or -1 at end of stream.
    */
   int read( byte[] ba ) throws IOException {
      int count = 0;
      while ( count < ba.length ) {
         int b = _in.read();
         if ( b == -1 )
            return ( count == 0 ) ? -1 : count;
         ba[ count++ ] = (byte) b;
         if ( b == '\n' )
            break;
      }
      return count;
   }

   //--------------------------------------------------------------------------
   /**
    * Reads the next packet, decrypts it and checks its MAC.
    *
    * @exception EOFException at the end of the stream
    */
   Packet readPacket() throws IOException, Ssh2Exception {
      synchronized ( _in ) {
         int bs = ( _inCipher == null ) ? 8 : _inCipher.getBlockSize();
         int macLen = ( _inMac == null ) ? 0 : _inMac.getMacSize();

         fill( bs );
         if ( _first == null ) {
            _first = decrypt( _raw, 0, bs );
            int pktLen = new UInt32( _first ).intValue();
            // SSH2Session opens channels with a 128 KiB maximum packet, so a server's data packet
            // can be that large, beyond the 35000 bytes every server must take.
            if ( pktLen < bs - 4 || pktLen > Env.MAX_PACKET_LEN + 128 * 1024 || ( pktLen + 4 ) % bs != 0 )
               throw new Ssh2Exception( "Bad packet length: " + ( pktLen & 0xFFFFFFFFL ) );
            _need = 4 + pktLen + macLen;
         }
         fill( _need );

         byte[] clear = Util.concat( _first, decrypt( _raw, bs, _need - macLen - bs ) );
         if ( _inMac != null ) {
            _inMac.update( UInt32.intToUInt32( _inSeq ) );
            _inMac.update( clear );
            byte[] mac = _inMac.doFinal();
            for ( int i = 0; i < macLen; i++ ) {
               if ( mac[ i ] != _raw[ clear.length + i ] )
                  throw new Ssh2Exception( "MAC error in packet " + _inSeq );
            }
         }
         _inSeq++;
         _have = 0;
         _first = null;

         if ( Env._ver ) log.verbose( "Read packet of " + clear.length + " bytes" );
         Buffer buf = Buffer.checkout();
         buf.put( clear );
         Packet p = Packet.parse( buf );
         Buffer.checkin( buf );
         return p;
      }
   }

   //--------------------------------------------------------------------------
   /**
    * Reads until _raw holds count bytes of the current packet.
    */
   private void fill( int count ) throws IOException {
      if ( _raw.length < count ) {
         byte[] tmp = new byte[ count ];
         System.arraycopy( _raw, 0, tmp, 0, _have );
         _raw = tmp;
      }
      while ( _have < count ) {
         int n = _in.read( _raw, _have, count - _have );
         if ( n == -1 )
            throw new EOFException( "End of SSH2 stream" );
         _have += n;
      }
   }

   private byte[] decrypt( byte[] ba, int off, int len ) {
      if ( _inCipher == null || len == 0 ) {
         byte[] tmp = new byte[ len ];
         System.arraycopy( ba, off, tmp, 0, len );
         return tmp;
      }
      return _inCipher.update( ba, off, len );
   }
}
