/*
 * Creates the SSH protocol 1 session key and the body of the message that sends it to the server.
 * The constructor hashes two sets of 32 random bytes into two key parts and joins them into the
 * key kept for this side. It then XORs the first part with the session id, joins the second part,
 * and encrypts the result with the server and host public keys from ConnectData. getPktData
 * prefixes that encrypted key with the cipher choice and the server's cookie and ends it with the
 * protocol flags.
 */
package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;

import java.security.SecureRandom;

class SessionKey {

   SessionKey( byte[] sessionId, ConnectData cd ){
      _sessionId = sessionId;
      _cd = cd;

      // get our two random session key components
      SecureRandom random = new SecureRandom();

      byte[] seed1 = new byte[32];
      random.nextBytes( seed1 );
      // Each seed comes from SecureRandom and goes through MiscFunctions.Hash before use as a key
      // part.
      _keyPart1 = MiscFunctions.Hash( seed1 );

      byte[] seed2 = new byte[32];
      random.nextBytes( seed2 );
      _keyPart2 = MiscFunctions.Hash( seed2 );

      _sessionKey = MiscFunctions.AddBytes( _keyPart1, _keyPart2 );

      // Only the copy sent to the server is XORed with the session id; _sessionKey keeps the plain
      // parts.
      byte[] XoredSessionKey = MiscFunctions.Xor( _keyPart1, _sessionId );
      byte[] Session_Key_Xored = MiscFunctions.AddBytes( XoredSessionKey, _keyPart2 );

      // encrypt it with the server's key
      _encryptedKey = MiscFunctions.GetEncryptedSessionKey( Session_Key_Xored,
                                                       _cd.server_key_public_exponent,
                                                       _cd.server_key_public_modulus,
                                                       _cd.host_key_public_exponent,
                                                       _cd.host_key_public_modulus );
   }

   byte[] getKey(){
      return _sessionKey;
   }

   byte[] getEncryptedKey(){
      return _encryptedKey;
   }

   byte[] getPktData( CipherType ciphers ) throws SSHException {
      // cipher type and anti-spoofing cookie, encrypted key, protocol flags
      byte[] msg = new byte[9 + _encryptedKey.length + 4];

      // preferredCipher returns 0 when neither cipher can be used, and then no message can be
      // built.
      int ciph = ciphers.preferredCipher();
      if( ciph == 0 ) {
         throw new SSHException( "Cipher types 3DES & DES unsupported" );
      }

      // The cipher number goes in the first byte, followed by the cookie, the encrypted key and
      // the flags, copied in that order since the server reads them by position.
      msg[0] = (byte)ciph;

      int offset = 1;
      int i = 0;

      // fill msg anti_spoofing_cookie field
      for( i = 0; i < _cd.anti_spoofing_cookie.length; i++ ) {
         msg[offset++] = _cd.anti_spoofing_cookie[i];
      }

      // fill msg with encrypted session key
      for( i = 0; i < _encryptedKey.length; i++ ) {
         msg[offset++] = _encryptedKey[i];
      }

      // fill in protocol_flags
      for( i = 0; i < _cd.protocol_flags.length; i++ ) {
         msg[offset++] = _cd.protocol_flags[i];
      }

      return msg;
   }


   // data members
   byte[] _sessionId = null;
   byte[] _keyPart1 = null;
   byte[] _keyPart2 = null;
   byte[] _sessionKey = null;
   byte[] _encryptedKey = null;

   /**
    * Holds the server's cookie, protocol flags and public keys that the constructor and getPktData
    * read.
    */
   ConnectData _cd = null;

}
