/*
 * Holds one set of login data in package-private fields for its package to read; the user names
 * and password become Ssh2String values, while the key pairs and client host name are kept as
 * passed.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import java.io.Serializable;
import java.security.KeyPair;

/**
 * The credentials DefaultAuthProvider hands out. A null argument turns off the methods that need
 * it.
 */
public class DefaultAuthData implements Serializable
{
   Ssh2String _username;
   Ssh2String _password;
   KeyPair[]  _userKeyPairs;
   KeyPair[]  _hostKeyPairs;
   String     _clientHostname;
   Ssh2String _clientUsername;

   public DefaultAuthData( String username, String password, KeyPair[] userKeyPairs,
                           KeyPair[] hostKeyPairs, String clientHostname, String clientUsername ) {
      _username = new Ssh2String( username );
      // Wrapped only when non-null, so null still marks the method as off.
      _password = ( password == null ) ? null : new Ssh2String( password );
      _userKeyPairs = userKeyPairs;
      _hostKeyPairs = hostKeyPairs;
      _clientHostname = clientHostname;
      _clientUsername = ( clientUsername == null ) ? null : new Ssh2String( clientUsername );
   }
}
