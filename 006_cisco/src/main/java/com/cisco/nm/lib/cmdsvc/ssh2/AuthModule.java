package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Base of the credentials for one authentication method; the AuthMethod of the same name uses
 * them.
 */
public abstract class AuthModule
{
   protected Ssh2String _username;

   protected AuthModule( Ssh2String username ) {
      _username = username;
   }
}
