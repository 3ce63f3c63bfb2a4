package com.cisco.nm.lib.cmdsvc.ssh2;

import java.security.KeyPair;

/**
 * Credentials of the "hostbased" method: the client host's key pairs, its name and the user's
 * name on it.
 */
public class AuthModule_HostBased extends AuthModule
{
   protected KeyPair[]  _hostKeyPairs;
   protected String     _clientHostname;
   protected Ssh2String _clientUsername;

   public AuthModule_HostBased( Ssh2String username, KeyPair[] hostKeyPairs,
                                String clientHostname, Ssh2String clientUsername ) {
      super( username );
      _hostKeyPairs = hostKeyPairs;
      _clientHostname = clientHostname;
      _clientUsername = clientUsername;
   }

   public KeyPair[] getHostKeyPairs() throws Exception {
      return _hostKeyPairs;
   }

   public String getClientHostname() throws Exception {
      return _clientHostname;
   }

   public Ssh2String getClientUsername() throws Exception {
      return _clientUsername;
   }
}
