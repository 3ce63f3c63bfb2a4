/*
 * Represents the SSH channel end-of-file message, which carries only a recipient channel id.
 * encode writes the type byte and then the channel id. parseMsg reads them back in that order
 * through the private Buffer constructor.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgChan_Eof extends MsgChan implements MsgEncodeIf, MsgParseIf {
    private LogWrapper log = LogWrapper.instance ( this );

    /**
     * Sends EOF on a known channel. The public no-argument constructor leaves _channelId unset.
     */
    MsgChan_Eof ( UInt32 channelId ) {
    	this();
    	_channelId = channelId;
    }
    
    public MsgChan_Eof() {
        super ( MsgType.SSH_MSG_CHANNEL_EOF );
    }
    
    private MsgChan_Eof ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get(buf.nextByte());
        if ( t != MsgType.SSH_MSG_CHANNEL_EOF )
            throw new ChannelException ( "MsgChan_Eof constructor received: " + t );
        _channelId = buf.nextUInt32();
    }

    
    /* (non-Javadoc)
     * @see com.cisco.nm.lib.cmdsvc.ssh2.MsgEncodeIf#encode()
     */
    public byte[] encode() throws Ssh2Exception {
        if (Env._trace) log.trace();
        Buffer buf = Buffer.checkout();
        buf.put ( _type );
        buf.put ( _channelId );
        byte[] ba = buf.getBytes();
        Buffer.checkin(buf);
        return ba;
    }
    
    public Msg parseMsg(Buffer buf) throws Ssh2Exception {
        if ( Env._trace ) log.trace();
        MsgChan_Eof msg = new MsgChan_Eof ( buf );
        if ( Env._dbg ) log.debug ( msg );
        return msg;
    }
    
    public String toString() 
    {
        return super.toString()
            + "\n\tChannel ID: " + _channelId;
    }
}
