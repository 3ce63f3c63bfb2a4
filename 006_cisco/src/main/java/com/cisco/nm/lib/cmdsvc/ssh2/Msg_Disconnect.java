/*
 * Builds a disconnect message from a DisconnectReason for sending, or parses a received one back
 * into a reason. encode and the parsing constructor handle the fields in the same order: code,
 * description, language tag. parseMsg is called on a prototype made with the no-argument
 * constructor and returns a new instance.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * byte      SSH_MSG_DISCONNECT
 * uint32    reason code
 * string    description in ISO-10646 UTF-8 encoding
 * string    language tag
 */
class Msg_Disconnect extends Msg implements MsgParseIf, MsgEncodeIf
{
   DisconnectReason _reason;

   private LogWrapper log = LogWrapper.instance( this );

   Msg_Disconnect() {
      super( MsgType.SSH_MSG_DISCONNECT );
   }

   Msg_Disconnect( DisconnectReason reason ) {
      this();
      _reason = reason;
   }

   private Msg_Disconnect( Buffer buf ) throws Ssh2Exception {
      this();
      MsgType type = MsgType.get( buf.nextByte() );
      if ( type != MsgType.SSH_MSG_DISCONNECT )
         throw new Ssh2Exception( "Msg_Disconnect() received " + type );
      // intValue gives a negative int for codes of 2^31 and above, because UInt32 keeps its value
      // in an int.
      int code = buf.nextUInt32().intValue();
      String description = buf.nextString();
      _reason = new DisconnectReason( code, description, buf.nextString() );
   }

   public byte[] encode() throws Ssh2Exception {
      Buffer buf = Buffer.checkout();
      buf.put( _type );
      buf.put( new UInt32( _reason._code ) );
      buf.put( _reason._description );
      buf.put( _reason._langTag );
      byte[] ba = buf.getBytes();
      Buffer.checkin( buf );
      return ba;
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      if ( Env._trace ) log.trace();
      Msg_Disconnect msg = new Msg_Disconnect( payload );
      if ( Env._dbg ) log.debug( msg );
      return msg;
   }

   public String toString() {
      return super.toString() + "\n" + _reason;
   }
}
