package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * Implementation class for parsing an SSH2 exit status channel request.
 */
public class MsgChanReq_ExitStatus
	extends MsgChanReq
	implements MsgParseIf
{
	/**
	 * Status returned by command being executed.
	 */
	UInt32 _exitStatus;
	private LogWrapper log = LogWrapper.instance(this);

	/**
	 * Define a base constructor called to parse an incoming buffer.
	 */
	private MsgChanReq_ExitStatus(Buffer buf)
		throws Ssh2Exception
	{
		// The name set here is overwritten by preParseMsg, so the check below tests the received
		// name.
		this();

		// call our parent to do generic stuff
		preParseMsg(buf);

		// check for good name
		if (!_name.equals("exit-status"))
		{
			throw new ChannelException(
				"Incorrect request name '" + _name + " received");
		}

		// we should never get an exit status with the want-reply bit.  If
		// we do, send them an error and bail
		if (buf.nextBoolean())
		{
			throw new ChannelException(
				"ExitStatus/TRUE channel request packet received");
		}

		// The exit status is kept as an unsigned 32-bit value. It is the last field of the
		// message.
		_exitStatus = buf.nextUInt32();
	}

	/**
	 * Define a basic constructor.
	 */
	MsgChanReq_ExitStatus()
	{
		super("exit-status");
	}

	/**
	 * Parse a complete SSH packet representing an SSH2 exit-status channel
	 * request message.
	 * @param payload payload to be parsed
	 * @return an exit-status channel request message from the buffer
	 * @throws Ssh2Exception is thrown if a valid exit-status request
	 *  message cannot be created from the buffer.
	 */
	public Msg parseMsg(Buffer payload)
		throws Ssh2Exception
	{
		if (Env._trace)
		{
			log.trace();
		}

		// Each parse builds a new instance. The registered prototype keeps no parsed state.
		MsgChanReq_ExitStatus msg = new MsgChanReq_ExitStatus(payload);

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
			+ "\n\tExit Status: "
			+ _exitStatus;
	}
}
