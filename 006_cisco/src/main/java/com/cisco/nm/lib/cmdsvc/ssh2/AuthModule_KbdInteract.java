package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * The "keyboard-interactive" method, which a caller of the library implements: it answers each
 * of the server's info requests.
 */
public abstract class AuthModule_KbdInteract extends AuthModule
{
   protected AuthModule_KbdInteract( Ssh2String username ) {
      super( username );
   }

   /**
    * The submethods to ask the server for; null or empty lets the server choose.
    */
   public abstract Ssh2String getSubmethods() throws Exception;

   /**
    * Returns one response per prompt of the request.
    */
   public abstract MsgAuth_InfoResponse handle( MsgAuthMS_KbdInteract_InfoReq request )
      throws Exception;
}
