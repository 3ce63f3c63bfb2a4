package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * Channel close message, used for both encoding and parsing. Its only field is the channel id,
 * written after the code.
 */
public class MsgChan_Close
	extends MsgChan implements MsgEncodeIf, MsgParseIf
{
	LogWrapper log = LogWrapper.instance(this);

	/**
	 * Constructor for outgoing messages. The no-argument constructor leaves the channel id null.
	 */
	MsgChan_Close(UInt32 channelId)
	{
		this();
		_channelId = channelId;
	}

	public MsgChan_Close()
	{
		super(MsgType.SSH_MSG_CHANNEL_CLOSE);
	}

	private MsgChan_Close(Buffer buf)
		throws Ssh2Exception
	{
		this();

		// Any code other than SSH_MSG_CHANNEL_CLOSE is rejected with ChannelException before the
		// id is read.
		MsgType type = MsgType.get(buf.nextByte());
		if (type != MsgType.SSH_MSG_CHANNEL_CLOSE)
		{
			throw new ChannelException(
				"MsgChan_Close constructor received: "
				+ type);
		}

		_channelId = buf.nextUInt32();
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		if (Env._trace)
		{
			log.trace();
		}

		Buffer buf = Buffer.checkout();

		// _type is the code set by the super constructor, followed by the 4-byte channel id.
		buf.put(_type);
		buf.put(_channelId);

		byte[] ba = buf.getBytes();

		Buffer.checkin(buf);

		return ba;
	}

	/**
	 * Parse a complete SSH packet representing an SSH2 high level
	 * channel close message and return a relevant class container.
	 * @param buf payload to be parsed
	 * @return a channel close message from the buffer
	 * @throws Ssh2Exception is thrown if a valid channel message cannot
	 * 	be created from the buffer.
	 */
	public Msg parseMsg(Buffer buf)
		throws Ssh2Exception
	{
		if (Env._trace)
		{
			log.trace();
		}

		// Each call returns a new message, so the receiver keeps no state from the parse.
		Msg msg = new MsgChan_Close(buf);

		if (Env._dbg)
		{
			log.debug(msg);
		}

		return msg;
	}

	/**
	 * Provide a human readable format of the message.
	 */
	@Override
	public String toString()
	{
		return super.toString()
			+ "\n\tChannel ID: "
			+ _channelId;
	}
}
