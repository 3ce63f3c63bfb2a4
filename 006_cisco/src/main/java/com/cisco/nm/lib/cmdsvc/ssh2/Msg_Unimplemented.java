package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/** 
 * An SSH message by which the peer rejects a message it does not
 * implement, naming the packet sequence number of the rejected message.
 */
class Msg_Unimplemented extends Msg implements MsgParseIf 
{
   private LogWrapper log = LogWrapper.instance( this );
   
   UInt32 _seqNum;
   
   Msg_Unimplemented() {
      super( MsgType.SSH_MSG_UNIMPLEMENTED );
   }
   
   /**
    * Reads the type byte, then the uint32 sequence number. A payload whose first byte is any other
    * message type is rejected before anything else is read.
    */
   private Msg_Unimplemented( Buffer buf ) throws Ssh2Exception {
      this();
      
      MsgType type = MsgType.get( buf.nextByte() );
      
      if ( type != super._type )
         throw new Ssh2Exception( this.getClass().getName()+
                                  " constructor called with " + type );
      
      _seqNum = buf.nextUInt32();
   }
   
   /**
    * Returns a new message built from the payload and leaves this instance untouched, so this
    * instance serves only as a parser.
    */
   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      if ( Env._trace ) {
         log.trace();
      }
      
      Msg_Unimplemented msg = new Msg_Unimplemented( payload );
      
      if ( Env._dbg ) {
         log.debug( msg );
      }
      
      return msg;
   }
   
   public String toString() {
      return super.toString() +
             ", packet sequence of rejected message: " + _seqNum;
   }
   
}
