package com.cisco.nm.lib.cmdsvc.ssh2;

import javax.crypto.Mac;

/**
 * hmac-sha1 and hmac-sha1-96: a 20-byte key, and macsize bytes of the MAC are sent.
 */
class MacAlgo_HmacSha1 extends MacAlgo
{
   MacAlgo_HmacSha1( Mac mac, int macsize ) {
      super( mac, macsize );
      _keysize = 20;
   }
}
