package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Credentials of the "password" method.
 */
public class AuthModule_Password extends AuthModule
{
   protected Ssh2String _password;

   public AuthModule_Password( Ssh2String username, Ssh2String password ) {
      super( username );
      _password = password;
   }

   public Ssh2String getPassword() throws Exception {
      return _password;
   }

   /**
    * Called when the server asks for a new password with this prompt. There is none here, so
    * null is returned; a subclass may supply one.
    */
   public Ssh2String changePassword( Ssh2String prompt, String lang ) throws Exception {
      return null;
   }
}
