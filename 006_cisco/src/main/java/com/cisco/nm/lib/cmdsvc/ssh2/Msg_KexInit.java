/*
 * Carries the algorithm negotiation message in both directions. The no-argument constructor builds
 * the client's offer, with a fresh random cookie and comma-joined lists from Env, and encode
 * writes it in wire order. parseMsg reads a peer's message through the private constructor and
 * keeps the received payload in _I_S for the exchange hash. toString shows only the key exchange,
 * host key, cipher and MAC lists.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * byte         SSH_MSG_KEXINIT
 * byte[16]     cookie (random bytes)
 * name-list    kex_algorithms
 * name-list    server_host_key_algorithms
 * name-list    encryption_algorithms_client_to_server
 * name-list    encryption_algorithms_server_to_client
 * name-list    mac_algorithms_client_to_server
 * name-list    mac_algorithms_server_to_client
 * name-list    compression_algorithms_client_to_server
 * name-list    compression_algorithms_server_to_client
 * name-list    languages_client_to_server
 * name-list    languages_server_to_client
 * boolean      first_kex_packet_follows
 * uint32       0 (reserved)
 */
class Msg_KexInit extends Msg implements MsgParseIf, MsgEncodeIf
{
   /**
    * Filled randomly for an offer, or overwritten by nextBytes when parsing; its length of 16 sets
    * how many bytes are read.
    */
   byte[]     _cookie = new byte[ 16 ];
   Ssh2String _kexAlgo;
   Ssh2String _serverHostKeyAlgo;
   Ssh2String _encryptAlgoClientToServer;
   Ssh2String _encryptAlgoServerToClient;
   Ssh2String _macAlgoClientToServer;
   Ssh2String _macAlgoServerToClient;
   Ssh2String _compressAlgoClientToServer;
   Ssh2String _compressAlgoServerToClient;
   Ssh2String _langClientToServer;
   Ssh2String _langServerToClient;
   /**
    * Never set by the no-argument constructor, so an offer built here always encodes false.
    */
   boolean    _firstKexPacketFollows;

   /**
    * The payload as received, kept for the exchange hash.
    */
   byte[]     _I_S;

   private LogWrapper log = LogWrapper.instance( this );

   /**
    * Builds this client's offer from the algorithm lists of Env.
    */
   Msg_KexInit() {
      super( MsgType.SSH_MSG_KEXINIT );
      Util.fillRandom( _cookie );
      _kexAlgo = nameList( Env.KEXAlgorithms );
      _serverHostKeyAlgo = nameList( Env.HostKeyAlgorithms );
      // Both directions get the same list for ciphers, and likewise for MACs, compression and
      // languages below.
      _encryptAlgoClientToServer = nameList( Env.CipherAlgorithms );
      _encryptAlgoServerToClient = nameList( Env.CipherAlgorithms );
      _macAlgoClientToServer = nameList( Env.MACAlgorithms );
      _macAlgoServerToClient = nameList( Env.MACAlgorithms );
      _compressAlgoClientToServer = nameList( Env.CompressAlgorithms );
      _compressAlgoServerToClient = nameList( Env.CompressAlgorithms );
      _langClientToServer = nameList( Env.Languages );
      _langServerToClient = nameList( Env.Languages );
   }

   private Msg_KexInit( Buffer buf ) throws Ssh2Exception {
      // Calls super rather than this(), so no random cookie or Env lists are built for a message
      // whose fields are all read from buf.
      super( MsgType.SSH_MSG_KEXINIT );
      MsgType type = MsgType.get( buf.nextByte() );
      if ( type != MsgType.SSH_MSG_KEXINIT )
         throw new Ssh2Exception( "Msg_KexInit() received " + type );
      _I_S = buf.getBytes();
      buf.nextBytes( _cookie );
      _kexAlgo = buf.nextSsh2String();
      _serverHostKeyAlgo = buf.nextSsh2String();
      _encryptAlgoClientToServer = buf.nextSsh2String();
      _encryptAlgoServerToClient = buf.nextSsh2String();
      _macAlgoClientToServer = buf.nextSsh2String();
      _macAlgoServerToClient = buf.nextSsh2String();
      _compressAlgoClientToServer = buf.nextSsh2String();
      _compressAlgoServerToClient = buf.nextSsh2String();
      _langClientToServer = buf.nextSsh2String();
      _langServerToClient = buf.nextSsh2String();
      _firstKexPacketFollows = buf.nextBoolean();
      // Reads the reserved uint32 only to move past it; its value is discarded.
      buf.nextUInt32();
   }

   /**
    * Joins names with commas and no spaces: {"a","b","c"} gives "a,b,c", one name gives that name
    * alone, and an empty array gives an empty string.
    */
   private static Ssh2String nameList( String[] names ) {
      StringBuffer sb = new StringBuffer();
      for ( int i = 0; i < names.length; i++ ) {
         if ( i > 0 ) sb.append( ',' );
         sb.append( names[ i ] );
      }
      return new Ssh2String( sb.toString() );
   }

   public byte[] encode() throws Ssh2Exception {
      Buffer buf = Buffer.checkout();
      buf.put( _type );
      buf.put( _cookie );
      buf.put( _kexAlgo );
      buf.put( _serverHostKeyAlgo );
      buf.put( _encryptAlgoClientToServer );
      buf.put( _encryptAlgoServerToClient );
      buf.put( _macAlgoClientToServer );
      buf.put( _macAlgoServerToClient );
      buf.put( _compressAlgoClientToServer );
      buf.put( _compressAlgoServerToClient );
      buf.put( _langClientToServer );
      buf.put( _langServerToClient );
      buf.put( _firstKexPacketFollows );
      // The reserved field is always written as zero.
      buf.put( new UInt32( 0 ) );
      byte[] ba = buf.getBytes();
      Buffer.checkin( buf );
      return ba;
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      if ( Env._trace ) log.trace();
      Msg_KexInit msg = new Msg_KexInit( payload );
      if ( Env._dbg ) log.debug( msg );
      return msg;
   }

   /**
    * Compression, languages and the first-packet flag are left out of this text.
    */
   public String toString() {
      return super.toString()
         + "\n\tkex: " + _kexAlgo
         + "\n\thost key: " + _serverHostKeyAlgo
         + "\n\tciphers: " + _encryptAlgoClientToServer + " / " + _encryptAlgoServerToClient
         + "\n\tmacs: " + _macAlgoClientToServer + " / " + _macAlgoServerToClient;
   }
}
