/*
 * Represents an SSH channel data message: a recipient channel id and a byte string, laid out as
 * the class comment shows. Outgoing messages are built from a Ssh2String, a byte array or a
 * String, and encode turns them into wire bytes. Incoming messages come from parseMsg, which reads
 * the same fields back in the same order. biteOffDataChunk lets a large payload be split into
 * several smaller data messages.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * 
 * 
 * byte      SSH_MSG_CHANNEL_DATA 
 * uint32    recipient channel 
 * string    data 
 *
 * @see MsgEncodeIf
 * @see MsgParseIf
 */
public class MsgChan_Data extends MsgChan implements MsgParseIf, MsgEncodeIf
{
	/**
	 * The payload string. It may be null, in which case getDataLength reports 0.
	 */
	public  Ssh2String      _data;
	
    private LogWrapper      log         = LogWrapper.instance ( this );

    
    public MsgChan_Data ( Ssh2String data ) throws Ssh2Exception {
        this();
        _data = data;
    }
    
    public MsgChan_Data ( byte[] data ) throws Ssh2Exception    {
    	this( new Ssh2String ( data ));
    }
    
    public MsgChan_Data ( String data ) throws Ssh2Exception
    {
        this( new Ssh2String ( data ) );
    }
    
    /**
     * Sets only the message type. The other constructors call it first and then fill in _data,
     * while the Buffer constructor also sets _channelId.
     */
    MsgChan_Data ( ) {
    	super( MsgType.SSH_MSG_CHANNEL_DATA );
    }
    
    private MsgChan_Data ( Buffer buf ) throws Ssh2Exception
    {
        this();
        // The type byte is read and checked before any field, so a payload of another kind fails
        // before anything is stored in this object.
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_DATA )
            throw new Ssh2Exception ( "MsgChan_Data() received " + t );
        _channelId = buf.nextUInt32();
        _data = buf.nextSsh2String();
    }
    
    int getDataLength()		{ return _data == null ? 0 : _data.valueLength(); }
    
    /**
     * Wraps the piece that _data.biteOffChunk removes for nofBytes in a new data message.
     */
    MsgChan biteOffDataChunk (int nofBytes) throws Ssh2Exception
	{
    	return new MsgChan_Data( _data.biteOffChunk( nofBytes ) );
	}
    
    public Msg parseMsg ( Buffer payload ) throws Ssh2Exception
    {
        if ( Env._trace ) log.trace();
        MsgChan_Data msg = new MsgChan_Data ( payload );
        if ( Env._dbg ) log.debug ( msg );
        return msg;
    }
        
    /* (non-Javadoc)
     * @see com.cisco.nm.lib.cmdsvc.ssh2.MsgEncodeIf#encode()
     */
    public byte[] encode() throws Ssh2Exception {
        if (Env._trace) log.trace();
        Buffer buf = Buffer.checkout();
        buf.put (_type);
        buf.put(_channelId);
        buf.put(_data);
        byte[] ba = buf.getBytes();
        Buffer.checkin(buf);
        return ba;
    }
    
	UInt32 getLocalId() throws Ssh2Exception
	{
		return _channelId;
	}
    
    public String toString() 
    {
        return super.toString() 
                + "\nChannel Data:\n" + _data.toHexString();
    }
}
