package com.cisco.nm.lib.cmdsvc.ssh2;

import javax.crypto.Mac;

/**
 * hmac-md5 and hmac-md5-96: a 16-byte key, and macsize bytes of the MAC are sent.
 */
class MacAlgo_HmacMd5 extends MacAlgo
{
   MacAlgo_HmacMd5( Mac mac, int macsize ) {
      super( mac, macsize );
      _keysize = 16;
   }

   /**
    * The derived key is a 20-byte SHA-1 digest; only its first 16 bytes are the key.
    */
   void init( byte[] key ) throws Ssh2Exception {
      byte[] k = new byte[ _keysize ];
      System.arraycopy( key, 0, k, 0, _keysize );
      super.init( k );
   }
}
