package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * Implementation class for parsing an SSH2 xon-xoff channel request.
 */
public class MsgChanReq_XonXoff
	extends MsgChanReq
	implements MsgParseIf
{
	boolean _clientCan = false;
	private LogWrapper log = LogWrapper.instance(this);

	/**
	 * Define a basic constructor.
	 */
	MsgChanReq_XonXoff()
	{
		super("xon-xoff");
	}

	/**
	 * Define a constructor called to parse an incoming buffer.
	 */
	private MsgChanReq_XonXoff(Buffer buf)
		throws Ssh2Exception
	{
		// The name set by this() is replaced by preParseMsg, and the check below tests the
		// received value.
		this();

		// call our parent to do generic stuff
		preParseMsg(buf);

		// check for good name
		if (!_name.equals("xon-xoff"))
		{
			throw new ChannelException(
				"Incorrect request name '" + _name + " received");
		}

		// we should never get an xonXoff with the want-reply bit.  If
		// we do, send them an error and bail
		if (buf.nextBoolean())
		{
			throw new ChannelException(
				"XonXoff/TRUE channel request packet received");
		}

		// copy their flag to determine if client can do
		_clientCan = buf.nextBoolean();
	}

	/**
	 * Parse a complete SSH packet representing an SSH2 xon-xoff channel
	 * request message.
	 * @param payload payload to be parsed
	 * @return a xon-xoff channel request message from the buffer
	 * @throws Ssh2Exception is thrown if a valid xon-xoff request message
	 *  cannot be created from the buffer.
	 */
	public Msg parseMsg(Buffer payload)
		throws Ssh2Exception
	{
		if (Env._trace)
		{
			log.trace();
		}

		// Parsing through the registered prototype always yields a new instance.
		MsgChanReq_XonXoff msg = new MsgChanReq_XonXoff(payload);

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
			+ "\n\tClient Can Do: "
			+ _clientCan;
	}
}
