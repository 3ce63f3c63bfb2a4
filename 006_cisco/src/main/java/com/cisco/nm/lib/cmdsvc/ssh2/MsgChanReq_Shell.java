package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 shell channel request, which carries nothing beyond
 * the common header.
 */
public class MsgChanReq_Shell
	extends MsgChanReq
	implements MsgEncodeIf
{
	public MsgChanReq_Shell()
	{
		super("shell");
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
