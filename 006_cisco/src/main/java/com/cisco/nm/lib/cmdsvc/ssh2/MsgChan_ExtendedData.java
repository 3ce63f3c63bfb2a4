/*
 * Holds an incoming SSH channel extended-data message: a recipient channel, a data type code and a
 * byte string. parseMsg reads those fields in that order and maps the numeric code through
 * ExtendedDataType.getType. biteOffDataChunk splits the payload into smaller messages of the same
 * type.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgChan_ExtendedData extends MsgChan implements MsgParseIf
{
	public  ExtendedDataType		_dataType;
	public  Ssh2String				_data;
	
    private LogWrapper              log         = LogWrapper.instance ( this );

    
    MsgChan_ExtendedData ( )
    {
        super(MsgType.SSH_MSG_CHANNEL_EXTENDED_DATA);
    }
    
    private MsgChan_ExtendedData ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get ( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_CHANNEL_EXTENDED_DATA )
            throw new Ssh2Exception ( "MsgChan_ExtendedData() received " + t );
        _channelId = buf.nextUInt32();
        // The data type arrives as a uint32 and is converted with intValue before the lookup.
        UInt32 dt = buf.nextUInt32();
        _dataType = ExtendedDataType.getType ( dt.intValue() );
        _data = buf.nextSsh2String();
    }
    
    int getDataLength() { return _data == null ? 0 : _data.valueLength(); }

	MsgChan biteOffDataChunk (int nofBytes) throws Ssh2Exception
	{
		// Each chunk copies the data type of its source, so the pieces keep the same stream type
		// as the original message.
		MsgChan_ExtendedData msg = new MsgChan_ExtendedData();
		msg._dataType	= _dataType;
		msg._data	= _data.biteOffChunk( nofBytes );
		return msg;
	}
    
    public Msg parseMsg ( Buffer payload ) throws Ssh2Exception
    {
        if ( Env._trace ) log.trace();
        MsgChan_ExtendedData msg = new MsgChan_ExtendedData ( payload );
        if ( Env._dbg )
            log.debug ( msg );
        return msg;
    }
    
}
