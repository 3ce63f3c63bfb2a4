/*
 * Parses a received service-accept message into a new instance holding the service name, after
 * checking the type byte; toString appends that name to the base text.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_SERVICE_ACCEPT
 * string    service name
 */
class Msg_ServiceAccept extends Msg implements MsgParseIf
{
   String _service;

   Msg_ServiceAccept() {
      super( MsgType.SSH_MSG_SERVICE_ACCEPT );
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      MsgType type = MsgType.get( payload.nextByte() );
      if ( type != MsgType.SSH_MSG_SERVICE_ACCEPT )
         throw new Ssh2Exception( "Msg_ServiceAccept() received " + type );
      Msg_ServiceAccept msg = new Msg_ServiceAccept();
      msg._service = payload.nextString();
      return msg;
   }

   public String toString() {
      return super.toString() + ": " + _service;
   }
}
