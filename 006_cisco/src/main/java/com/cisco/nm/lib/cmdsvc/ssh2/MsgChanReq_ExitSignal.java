package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * Implementation class for parsing an SSH2 exit signal channel request.
 */
public class MsgChanReq_ExitSignal
	extends MsgChanReq
	implements MsgParseIf
{
	/**
	 * The posix signal which caused the termination.
	 */
	public PosixSignal _signal;

	/**
	 * Set to true if core was dumped.
	 */
	public boolean _coreDumped;

	/**
	 * Provide an error message.
	 */
	public String _errorMsg;

	/**
	 * Language tag of the error message.
	 */
	public String _langTag;
	private LogWrapper log = LogWrapper.instance(this);

	/**
	 * Define a base constructor.
	 */
	private MsgChanReq_ExitSignal(Buffer buf)
		throws Ssh2Exception
	{
		// this() sets the name "exit-signal", and preParseMsg then replaces it with the received
		// name.
		this();

		// call our parent to do generic stuff
		preParseMsg(buf);

		// check for good name
		if (!_name.equals("exit-signal"))
		{
			throw new ChannelException(
				"Incorrect request name '" + _name + " received");
		}

		// we should never get an exit with the want-reply bit.  If
		// we do, send them an error and bail
		if (buf.nextBoolean())
		{
			throw new ChannelException(
				"ExitSignal/TRUE channel request packet received");
		}

		// determine if the exit was due to a signal or exit() value.
		String sigStr = buf.nextString();
		_signal = PosixSignal.get(sigStr);
		// For an unrecognised signal name, the core-dumped, message and language fields are left
		// unread. _signal stays null, _coreDumped false, and the strings become empty.
		if (_signal == null)
		{
			if (Env._dbg)
			{
				log.debug(
					"Unknown signal received: " + sigStr);
			}
			_errorMsg = "";
			_langTag = "";

			// we are done
			return;
		}

		// if we got this far, we have real data
		_coreDumped = buf.nextBoolean();
		_errorMsg = buf.nextString();
		_langTag = buf.nextString();
	}

	/**
	 * Define a basic constructor.
	 */
	MsgChanReq_ExitSignal()
	{
		super("exit-signal");
	}

	/**
	 * Parse a complete SSH packet representing an SSH2 exit-signal channel
	 * request message.
	 * @param payload payload to be parsed
	 * @return an exit-signal channel request message
	 * @throws Ssh2Exception is thrown if a valid exit-signal request
	 *  message cannot be created from the buffer.
	 */
	public Msg parseMsg(Buffer payload)
		throws Ssh2Exception
	{
		if (Env._trace)
		{
			log.trace();
		}

		// Called on the registered prototype, this returns a new message and leaves the prototype
		// unchanged.
		MsgChanReq_ExitSignal msg = new MsgChanReq_ExitSignal(payload);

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
			+ "\n\tPosix Signal: "
			+ _signal
			+ "\n\tCore Dumped: "
			+ _coreDumped
			+ "\n\tError Message: '"
			+ _errorMsg
			+ "'\n\tLanguage Tag: "
			+ _langTag;
	}
}
