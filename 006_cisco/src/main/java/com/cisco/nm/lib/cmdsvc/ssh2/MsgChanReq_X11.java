package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 x11 channel request.  Since
 * the server is an implementation of the SSH2 protocol, this class
 * cannot be received.
 */
public class MsgChanReq_X11
	extends MsgChanReq
	implements MsgEncodeIf
{
	/**
	 * None of the shown constructors changes this flag, so false is sent.
	 */
	boolean _singleConnection = false;
	String _xauthProtocol = "";
	String _xauthCookie = null;
	UInt32 _screenNum;

	/**
	 * The channel id starts null and must be assigned before encode.
	 */
	MsgChanReq_X11(String xauthProtocol, String xauthCookie, UInt32 screenNum)
	{
		super("x11-req");

		_xauthProtocol = xauthProtocol;
		_xauthCookie = xauthCookie;
		_screenNum = screenNum;
	}

	MsgChanReq_X11(String xauthProtocol, String xauthCookie, int screenNum)
	{
		this(xauthProtocol, xauthCookie, new UInt32(screenNum));
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		// encode the core fields
		preEncode(buf);

		// type specific fields
		buf.put(_singleConnection);
		buf.put(_xauthProtocol);
		buf.put(_xauthCookie);
		buf.put(_screenNum);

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
			+ "\n\tSingle Connection: "
			+ _singleConnection
			+ "\n\tXAuth Protocol: "
			+ _xauthProtocol
			+ "\n\tXAuth Cookie: {"
			+ _xauthCookie
			+ "}"
			+ "\n\tScreen Number: "
			+ _screenNum;
	}
}
