/*
 * Parses the SSH reply that refuses a channel open. The private Buffer constructor reads the type
 * byte, the recipient channel, a numeric reason, a description and a language tag. It folds the
 * last three into one OpenFailReason, and getLocalId exposes the channel.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgChan_OpenFailure extends MsgChan implements MsgParseIf
{
    /**
     * The recipient channel of the failed open, kept here and in _channelId, by which the
     * ChannelMgr finds the channel; getLocalId returns it.
     */
    UInt32                      _localId;
    OpenFailReason              _reason;
    
    private LogWrapper          log                 = LogWrapper.instance ( this );

    
    MsgChan_OpenFailure ( ) {
        super ( MsgType.SSH_MSG_CHANNEL_OPEN_FAILURE );
    }
    
    private MsgChan_OpenFailure ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_OPEN_FAILURE )
            throw new Ssh2Exception ( "MsgChan_OpenFailure() received " + t );
        // Both fields are assigned the same UInt32, read once, so the base channel id and _localId
        // agree after parsing.
        _channelId = _localId = buf.nextUInt32();
        UInt32 reason = buf.nextUInt32();
        // The description and language tag must both be read, in this order, to match the wire
        // layout. They are used only to build the OpenFailReason.
        String description = buf.nextString();
        String languageTag = buf.nextString();
        
        _reason = new OpenFailReason( reason.intValue(), description, languageTag );
    }
    
    
    public Msg parseMsg(Buffer payload) throws Ssh2Exception 
    {
        if ( Env._trace ) log.trace();
        MsgChan_OpenFailure msg = new MsgChan_OpenFailure ( payload );
        if ( Env._dbg ) log.debug ( msg );
        return msg;
    }
    
    public String toString() 
    {
        return super.toString()
            + ", _localId: " + _localId
            + ", _reason: " + _reason;
    }

	UInt32 getLocalId() throws Ssh2Exception
	{
		return _localId;
	}
}
