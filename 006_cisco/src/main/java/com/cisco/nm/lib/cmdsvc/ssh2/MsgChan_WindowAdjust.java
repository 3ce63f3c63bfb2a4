/*
 * Builds and parses the SSH message that gives a peer more window space on a channel. Outgoing
 * messages are created from a channel id and a byte count, given as UInt32 or int. encode writes
 * the type, the channel and the count in the order the class comment lists. parseMsg reads the
 * same fields back through the private Buffer constructor.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * 
 * 
 * byte      SSH_MSG_CHANNEL_WINDOW_ADJUST 
 * uint32    recipient channel 
 * uint32    bytes to add 
 *
 */
public class MsgChan_WindowAdjust extends MsgChan implements MsgParseIf, MsgEncodeIf
{
    /**
     * The number of bytes added to the window, as read from or written to the wire.
     */
    UInt32                      _addBytes;
    
    private LogWrapper          log                 = LogWrapper.instance ( this );

    
    MsgChan_WindowAdjust() {
        super ( MsgType.SSH_MSG_CHANNEL_WINDOW_ADJUST );
    }
    
    public MsgChan_WindowAdjust( UInt32 remoteChannel, UInt32 addBytes) {
    	this();
    	_channelId = remoteChannel;
    	_addBytes = addBytes;
    }
    
    /**
     * Wraps both ints in UInt32 and delegates to the UInt32 constructor. For example, (3, 32768)
     * targets channel 3 and adds 32768 bytes.
     */
    public MsgChan_WindowAdjust( int remoteChannel, int addBytes ) {
    	this( new UInt32 ( remoteChannel ), new UInt32 ( addBytes ));
    }
    
    private MsgChan_WindowAdjust ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_WINDOW_ADJUST )
            throw new Ssh2Exception ( "MsgChan_WindowAdjust() received " + t );
        _channelId = buf.nextUInt32();
        _addBytes  = buf.nextUInt32();
    }
    
    public Msg parseMsg(Buffer payload) throws Ssh2Exception
    {
        if ( Env._trace ) log.trace();
        MsgChan_WindowAdjust msg = new MsgChan_WindowAdjust ( payload );
        if ( Env._dbg )
            log.debug ( msg );
        return msg;
    }

	/* (non-Javadoc)
	 * @see com.cisco.nm.lib.cmdsvc.ssh2.MsgEncodeIf#encode()
	 */
	public byte[] encode() throws Ssh2Exception {
		Buffer buf = Buffer.checkout();
		buf.put( _type );
		buf.put( _channelId );
		buf.put( _addBytes );
		byte[] ba = buf.getBytes();
		Buffer.checkin( buf );
		return ba;
	}
}
