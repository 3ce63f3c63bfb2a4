package com.cisco.nm.lib.cmdsvc.ssh2;

import java.util.HashMap;

/**
 * Container base class for all SSH2 channel request messages.
 */
public abstract class MsgChanReq
	extends MsgChan
{
	String _name;

	/**
	 * Sent as the want-reply boolean by preEncode. It is true unless setVerify changes it.
	 */
	boolean _verify = true;
	/**
	 * Only stored here and shown by toString. The default 0 is used when setTimeout is never
	 * called.
	 */
	long _timeout = 0L;

	/**
	 * Define a child constructor.
	 */
	MsgChanReq(String name, UInt32 remoteId)
	{
		super(MsgType.SSH_MSG_CHANNEL_REQUEST);
		_name = name;
		// The one-argument constructor passes null here. preEncode then refuses to encode until
		// _channelId has been assigned.
		_channelId = remoteId;
	}

	/**
	 * Define a child constructor.
	 */
	MsgChanReq(String Name)
	{
		this(Name, null);
	}

	/**
	 * Set whether the request response flag is set to verify the request
	 * was accepted or not. The default setting is true.
	 * @param verify true if the response should be set.
	 */
	public void setVerify(boolean verify)
	{
		_verify = verify;
	}

	/**
	 * Set a timeout interval used when waiting for reponse packet.
	 * @param timeout timeout interval in milliseconds
	 */
	public void setTimeout(long timeout)
	{
		_timeout = timeout;
	}

	/**
	 * Parse a complete SSH packet representing an SSH2 channel request
	 * message and return a relevant class container.
	 * @param payload payload to be parsed
	 * @return a channel request message from the buffer
	 * @throws Ssh2Exception is thrown if a valid channel message cannot
	 * 	be created from the buffer.
	 */
	static Msg parse(Buffer payload)
		throws Ssh2Exception
	{
		// make sure that we have their request
		byte code = payload.peek();

		// peek does not consume the code byte, so the parser chosen below still receives the whole
		// payload.
		if (code != MsgType.SSH_MSG_CHANNEL_REQUEST._code)
		{
			throw new Ssh2Exception(
				MsgType.get(code)
					+ " is not an SSH_MSG_CHANNEL_REQUEST");
		}

		// look for the channel request type so that we can instantiate
		// the correct class message to parse the buffer
		String typeStr = getTypeString(payload);
		// Only request names registered in the static block below can be parsed. Any other name
		// gets no parser.
		MsgParseIf parser = (MsgParseIf) _parseMap.get(typeStr);

		// if there is no parser corresponding to the type string, we
		// are really screwed
		if (parser == null)
		{
			// The error names the message type, not the unmatched request string.
			throw new ChannelException(
				"Unable to parse " + MsgType.get(code));
		}

		return parser.parseMsg(payload);
	}

	/**
	 * Find the type string within an SSH2 channel request message payload.
	 * @param payload payload to extract from.
	 * @return the channel request type
	 * @throws Ssh2Exception if the buffer does not represent a channel
	 *  request message.
	 */
	private static String getTypeString(Buffer payload)
		throws Ssh2Exception
	{
		payload.mark();
		// Skips the 1-byte message code and the 4-byte recipient channel id to reach the request
		// name. mark/reset then restore the position for the real parse.
		payload.skip(5);
		String typeStr = payload.nextString();
		payload.reset();

		return typeStr;
	}

	/**
	 * Perform the core, command encoding for all SSH2 channel request
	 * messages.
	 */
	@Override
	protected void preEncode(Buffer buf)
		throws Ssh2Exception
	{
		if (_channelId == null)
		{
			throw new ChannelException(
				"encode() called on ChanReq with null channel id");
		}

		// Common header in wire order: message code, channel id, request name, want-reply flag.
		// Each subclass appends its own fields after this.
		buf.put(MsgType.SSH_MSG_CHANNEL_REQUEST);
		buf.put(_channelId);
		buf.put(_name);
		buf.put(_verify);

		return;
	}

	/**
	 * Perform common checks on the message and set the field values.
	 * @throws Ssh2Exception if called with an invalid code
	 */
	@Override
	protected void preParseMsg(Buffer buf)
		throws Ssh2Exception
	{
		// should be SSH_MSG_CHANNEL_REQUEST
		MsgType type = MsgType.get(buf.nextByte());

		// Reads the code, channel id and name but leaves the want-reply boolean unread. Each
		// subclass must read it next.
		if (type != MsgType.SSH_MSG_CHANNEL_REQUEST)
		{
			throw new Ssh2Exception("ChanReq.parse() called with " + type);
		}

		// save the fields
		_channelId = buf.nextUInt32();
		// This overwrites the name set by the subclass constructor. Later name checks therefore
		// test the received name.
		_name = buf.nextString();

		return;
	}

	/**
	 * Maps channel request types to a respective class capable
	 * of parsing a buffer.
	 */
	private static HashMap _parseMap = new HashMap();
	/**
	 * Each prototype is built with its no-argument constructor and keyed by its _name. Its
	 * parseMsg returns a fresh instance, so the prototype never holds parsed data.
	 */
	static
	{
		MsgChanReq msg = new MsgChanReq_XonXoff();
		_parseMap.put(msg._name, (MsgParseIf) msg);

		msg = new MsgChanReq_ExitStatus();
		_parseMap.put(msg._name, (MsgParseIf) msg);

		msg = new MsgChanReq_ExitSignal();
		_parseMap.put(msg._name, (MsgParseIf) msg);
	}

	/**
	 * Provide a human readable format of the message.
	 */
	@Override
	public String toString()
	{
		return super.toString()
			+ "\n\tChannel ID: "
			+ _channelId
			+ "\n\tChannel Request Type: "
			+ _name
			+ "\n\tWant Reply: "
			+ _verify
			+ "\n\tTimeout (msec): "
			+ _timeout;
	}
}
