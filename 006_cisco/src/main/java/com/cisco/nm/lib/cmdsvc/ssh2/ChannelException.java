package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * An error on a channel, or in a channel message.
 */
public class ChannelException extends Ssh2Exception
{
   public ChannelException( String msg ) {
      super( msg );
   }

   public ChannelException( Throwable cause ) {
      super( cause );
   }
}
