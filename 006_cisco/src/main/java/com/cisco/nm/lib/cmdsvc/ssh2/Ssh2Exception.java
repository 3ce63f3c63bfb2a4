package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * An SSH2 protocol error. It is no IOException, so that callers can tell it from I/O failures.
 */
public class Ssh2Exception extends Exception
{
   public Ssh2Exception( String msg ) {
      super( msg );
   }

   public Ssh2Exception( Throwable cause ) {
      super( cause );
   }
}
