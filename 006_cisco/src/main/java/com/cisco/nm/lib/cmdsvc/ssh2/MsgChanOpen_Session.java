package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Channel-open message of type "session", which carries nothing beyond the common fields.
 */
public class MsgChanOpen_Session
	extends MsgChanOpen
{
	public MsgChanOpen_Session()
	{
		super("session");
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		preEncode(buf);

		byte[] ba = buf.getBytes();

		Buffer.checkin(buf);

		return ba;
	}
}
