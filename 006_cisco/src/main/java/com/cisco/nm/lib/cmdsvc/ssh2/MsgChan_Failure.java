/*
 * Represents the SSH channel failure reply, which holds only a type byte and a recipient channel
 * id. It is built only by parsing, through parseMsg and the private Buffer constructor, and has no
 * encoder.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class MsgChan_Failure extends MsgChan implements MsgParseIf {
    private LogWrapper log      = LogWrapper.instance ( this );

    
    MsgChan_Failure() {
        super ( MsgType.SSH_MSG_CHANNEL_FAILURE );
    }
    
    private MsgChan_Failure ( Buffer buf ) throws Ssh2Exception
    {
        this();
        // The type byte is checked before the channel id is read, so a mismatched payload is never
        // taken as a failure reply.
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_FAILURE )
            throw new Ssh2Exception ( "MsgChan_Failure() received " + t );
        _channelId = buf.nextUInt32();
    }
    

    public Msg parseMsg(Buffer payload) throws Ssh2Exception 
    {
        if ( Env._trace ) log.trace();
        MsgChan_Failure msg = new MsgChan_Failure ( payload );
        if ( Env._dbg ) log.debug ( msg );
        return msg;
    }

    
    public String toString() {
        return super.toString() + "Channel:" + _channelId;
    }
}
