/*
 * Supplies SSH2 user authentication from one DefaultAuthData holder: the user name, an AuthModule
 * for each method the data can support, and banner logging. getAuthModule returns null for a
 * method whose data is missing or whose name it does not know, and that null marks the method as
 * unavailable. Each module is built fresh from the holder's current fields on every call.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.Serializable;
import java.net.InetAddress;

 public class DefaultAuthProvider
      implements  AuthProviderIf, Serializable
{
   /**
    * Kept by reference and read on each call, so changes to the holder's fields after construction
    * show up in later modules.
    */
   protected   DefaultAuthData      _data;
   LogWrapper log = LogWrapper.instance( this );


   public DefaultAuthProvider( DefaultAuthData data  )
   {
      _data = data;

   }  //  ctor()

   public void verifyHostKey( Ssh2String K_S )
      throws Exception
   {
   }

   /**
    * The host address is not used, so every host gets the same user name.
    */
   public Ssh2String   getUsername( InetAddress hostIp )
      throws Exception
   {
      return  _data._username;
   }

   /**
    * Method names match exactly. For example, "publickey" with an empty key pair array returns
    * null. So does "keyboard-interactive", which also logs an error when error logging is on. A
    * null method throws NullPointerException.
    */
   public AuthModule  getAuthModule( String method )
      throws Exception
   {
      if ( Env._trace )
         log.trace();

      if ( method.equals( "publickey" ) )
      {
         if ( _data._userKeyPairs == null  ||
              _data._userKeyPairs.length == 0  )
         {
            if ( Env._dbg )
               log.debug( "null _userKeyPairs, \"publickey\" authentication method disabled." );
            return  null;
         }

         if ( Env._dbg )
            log.debug( "Returning AuthModule_PubKey" );

         return  new AuthModule_PubKey( _data._username, _data._userKeyPairs );
      }
      else if ( method.equals( "password" ) )
      {
         // Only null disables password authentication; a non-null but empty password still yields
         // a module.
         if ( _data._password == null )
         {
            if ( Env._dbg )
               log.debug( "Password is null,"
                          + " \"password\" authentication method disabled." );
            return  null;
         }

         if ( Env._dbg )
            log.debug( "Returning AuthModule_Password" );

         return  new AuthModule_Password( _data._username, _data._password );
      }
      else if ( method.equals( "hostbased" ) )
      {
         // Host-based authentication needs all three of these: host key pairs, the client host
         // name and the client user name. If any one is missing, null is returned.
         if ( _data._hostKeyPairs == null  ||
              _data._hostKeyPairs.length == 0  )
         {
            if ( Env._dbg )
               log.debug( "null _hostKeyPairs,"
                          + " \"hostbased\" authentication method disabled." );
            return  null;
         }

         if ( _data._clientHostname == null  )
         {
            if ( Env._dbg )
               log.debug( "Client hostname is null,"
                          + " \"hostbased\" authentication method disabled." );
            return  null;
         }

         if ( _data._clientUsername == null  )
         {
            if ( Env._dbg )
               log.debug( "Client username is null,"
                          + " \"hostbased\" authentication method disabled." );
            return  null;
         }

         if ( Env._dbg )
            log.debug( "Return AuthModule_HostBased" );

         return  new AuthModule_HostBased( _data._username, _data._hostKeyPairs,
                                           _data._clientHostname, _data._clientUsername );
      }
      else if ( Env._err )
         log.error( new StringBuffer( "Unknown authentication method: " )
                                      .append( method )
                                      .toString() );

      return  null;
   }

   /**
    * The banner text is written to the debug log only when debug is on; it is not otherwise shown
    * or stored.
    */
   public void receiveBanner( MsgAuth_Banner bannerMsg )
      throws Exception
   {
      if ( Env._dbg )
         log.debug( new StringBuffer( "Device Authentication Banner:\n" )
                                      .append( bannerMsg._banner )
                                      .toString() );
   }

} /*-- class DefaultAuthProvider ------------------------------------*/
