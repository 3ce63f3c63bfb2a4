/*
 * Parses a received new-keys message, which has no fields beyond its type, into a new instance
 * after checking the type byte.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_NEWKEYS
 */
class Msg_NewKeys extends Msg implements MsgParseIf
{
   Msg_NewKeys() {
      super( MsgType.SSH_MSG_NEWKEYS );
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      MsgType type = MsgType.get( payload.nextByte() );
      if ( type != MsgType.SSH_MSG_NEWKEYS )
         throw new Ssh2Exception( "Msg_NewKeys() received " + type );
      return new Msg_NewKeys();
   }
}
