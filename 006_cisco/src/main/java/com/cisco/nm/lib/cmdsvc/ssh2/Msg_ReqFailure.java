/*
 * Parses a received request-failure message, which carries only its type byte, returning a new
 * instance or throwing when the byte names another type.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_REQUEST_FAILURE
 */
class Msg_ReqFailure extends Msg implements MsgParseIf
{
   Msg_ReqFailure() {
      super( MsgType.SSH_MSG_REQUEST_FAILURE );
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      MsgType type = MsgType.get( payload.nextByte() );
      if ( type != MsgType.SSH_MSG_REQUEST_FAILURE )
         throw new Ssh2Exception( "Msg_ReqFailure() received " + type );
      return new Msg_ReqFailure();
   }
}
