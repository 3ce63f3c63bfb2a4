/*
 * Parses a received debug message into a new instance holding the display flag, the text and the
 * language tag; toString shows only the text.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_DEBUG
 * boolean   always_display
 * string    message in ISO-10646 UTF-8 encoding
 * string    language tag
 */
class Msg_Debug extends Msg implements MsgParseIf
{
   boolean _alwaysDisplay;
   String  _message;
   String  _langTag;

   Msg_Debug() {
      super( MsgType.SSH_MSG_DEBUG );
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      MsgType type = MsgType.get( payload.nextByte() );
      // Any other type byte stops parsing before a field is read.
      if ( type != MsgType.SSH_MSG_DEBUG )
         throw new Ssh2Exception( "Msg_Debug() received " + type );
      Msg_Debug msg = new Msg_Debug();
      msg._alwaysDisplay = payload.nextBoolean();
      msg._message = payload.nextString();
      msg._langTag = payload.nextString();
      return msg;
   }

   public String toString() {
      return super.toString() + ": " + _message;
   }
}
