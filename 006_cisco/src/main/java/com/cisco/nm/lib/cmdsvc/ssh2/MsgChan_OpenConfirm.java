/*
 * Parses the SSH reply that confirms a channel open. The private Buffer constructor checks the
 * type byte and then reads four uint32 values in wire order. parseMsg wraps that constructor with
 * trace and debug logging, and toString prints all four values.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgChan_OpenConfirm extends MsgChan implements MsgParseIf
{
    UInt32                      _remoteId;
    UInt32                      _initWindowSize;
    UInt32                      _maxPacketSize;
    
    private LogWrapper          log                 = LogWrapper.instance ( this );

    
    MsgChan_OpenConfirm() {
        super ( MsgType.SSH_MSG_CHANNEL_OPEN_CONFIRMATION );
    }
    
    private MsgChan_OpenConfirm ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_OPEN_CONFIRMATION )
            throw new Ssh2Exception ( "MsgChan_OpenConfirm() received " + t );
        _channelId = buf.nextUInt32();
        // The reads must stay in this order: recipient channel, the peer's own channel id, its
        // initial window size and its maximum packet size. Swapping any two of them would mislabel
        // the values.
        _remoteId = buf.nextUInt32();
        _initWindowSize = buf.nextUInt32();
        _maxPacketSize = buf.nextUInt32();
    }
    
    public Msg parseMsg(Buffer payload) throws Ssh2Exception
    {
        if ( Env._trace ) log.trace();
        MsgChan_OpenConfirm msg = new MsgChan_OpenConfirm ( payload );
        if ( Env._dbg )
            log.debug ( msg );
        return msg;
    }
    
    public String toString()
    {
        return super.toString()
            + ", Channel ID: " + _channelId
            + ", _remoteId: " + _remoteId
            + ", _initWindowSize: " + _initWindowSize
            + ", _maxPacketSize: " + _maxPacketSize
            ;
    }
}
