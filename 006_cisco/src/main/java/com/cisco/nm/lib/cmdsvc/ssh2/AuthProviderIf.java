package com.cisco.nm.lib.cmdsvc.ssh2;

import java.net.InetAddress;

/**
 * Supplies what the SSH2 engine needs to authenticate: a caller of the library implements it,
 * or uses DefaultAuthProvider.
 */
public interface AuthProviderIf
{
   /**
    * Called during key exchange with the server's host key blob; throwing refuses the server.
    */
   void verifyHostKey( Ssh2String K_S ) throws Exception;

   Ssh2String getUsername( InetAddress hostIp ) throws Exception;

   /**
    * Returns the module for an authentication method the server allows ("publickey",
    * "password", "hostbased", "keyboard-interactive"), or null if the method is not to be used.
    */
   AuthModule getAuthModule( String method ) throws Exception;

   void receiveBanner( MsgAuth_Banner bannerMsg ) throws Exception;
}
