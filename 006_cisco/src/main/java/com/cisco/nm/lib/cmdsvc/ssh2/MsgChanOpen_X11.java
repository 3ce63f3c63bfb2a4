/*
 * Builds the "x11" channel-open message, which carries only the originating IP and port, and
 * serializes it or prints it.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

public class MsgChanOpen_X11
	extends MsgChanOpen
{
	final String _originIp;
	final UInt32 _originPort;

	public MsgChanOpen_X11(String originIp, UInt32 originPort)
	{
		super("x11");

		_originIp = originIp;
		_originPort = originPort;
	}

	public MsgChanOpen_X11(String originIp, int originPort)
	{
		this(originIp, new UInt32(originPort));
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	@Override
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		// preEncode writes into buf first, so its output comes before the originator IP and port
		// added below.
		preEncode(buf);

		buf.put(_originIp);
		buf.put(_originPort);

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
			+ "\n\tOriginator IP: "
			+ _originIp
			+ "\n\tOriginator Port: "
			+ _originPort;
	}
}
