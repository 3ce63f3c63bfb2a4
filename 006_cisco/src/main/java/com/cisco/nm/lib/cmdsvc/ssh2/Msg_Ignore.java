/*
 * Parses a received ignore message into a new instance whose data field holds the string read with
 * nextSsh2String; nothing in this class encodes one.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_IGNORE
 * string    data
 */
class Msg_Ignore extends Msg implements MsgParseIf
{
   Ssh2String _data;

   Msg_Ignore() {
      super( MsgType.SSH_MSG_IGNORE );
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      MsgType type = MsgType.get( payload.nextByte() );
      if ( type != MsgType.SSH_MSG_IGNORE )
         throw new Ssh2Exception( "Msg_Ignore() received " + type );
      Msg_Ignore msg = new Msg_Ignore();
      msg._data = payload.nextSsh2String();
      return msg;
   }
}
