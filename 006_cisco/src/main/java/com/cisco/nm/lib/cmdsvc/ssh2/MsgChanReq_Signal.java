package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 signal channel request.  Since
 * the server is an implementation of the SSH2 protocol, this class
 * cannot be received.
 */
public class MsgChanReq_Signal
	extends MsgChanReq
	implements MsgEncodeIf
{
	final PosixSignal _signal;

	/**
	 * The channel id starts null and must be assigned before encode.
	 */
	MsgChanReq_Signal(PosixSignal signal)
	{
		super("signal");

		_signal = signal;
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		// encode the core fields
		buf.put(MsgType.SSH_MSG_CHANNEL_REQUEST);
		buf.put(_channelId);
		buf.put(_name);

		// type specific fields
		buf.put(false);
		// The signal goes on the wire as its toString form.
		buf.put(_signal.toString());

		byte[] ba = buf.getBytes();

		Buffer.checkin(buf);

		return ba;
	}

	/**
	 * Provide a human readable format of the message.
	 */
	@Override
	public String toString()
	{
		return super.toString()
			+ "\n\tPosix Signal: "
			+ _signal;
	}
}
