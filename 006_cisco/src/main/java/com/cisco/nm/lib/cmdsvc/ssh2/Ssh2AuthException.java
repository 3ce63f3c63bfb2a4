/*
 * An Ssh2Exception subtype for authentication failures, built from a message or from a cause.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * An error while authenticating.
 */
public class Ssh2AuthException extends Ssh2Exception
{
   public Ssh2AuthException( String msg ) {
      super( msg );
   }

   public Ssh2AuthException( Throwable cause ) {
      super( cause );
   }
}
