package com.cisco.nm.lib.cmdsvc.ssh2;

import java.security.KeyPair;

/**
 * Credentials of the "publickey" method: the user's key pairs, tried in order.
 */
public class AuthModule_PubKey extends AuthModule
{
   protected KeyPair[] _keyPairs;

   public AuthModule_PubKey( Ssh2String username, KeyPair[] keyPairs ) {
      super( username );
      _keyPairs = keyPairs;
   }

   public KeyPair[] getUserKeyPairs() throws Exception {
      return _keyPairs;
   }
}
