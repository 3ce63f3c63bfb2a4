package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 subsystem channel request.
 */
public class MsgChanReq_Subsystem
	extends MsgChanReq
	implements MsgEncodeIf
{
	String _subsystem;

	/**
	 * The channel id starts null, and preEncode throws until it is assigned.
	 */
	MsgChanReq_Subsystem(String subsystem)
	{
		super("subsystem");

		_subsystem = subsystem;
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		// The subsystem name is the only field after the common header.
		preEncode(buf);

		// type specific fields
		buf.put(_subsystem);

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
			+ "\n\tSubsystem: "
			+ _subsystem;
	}
}
