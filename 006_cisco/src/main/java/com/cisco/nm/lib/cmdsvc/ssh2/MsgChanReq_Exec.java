package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 exec channel request.
 */
public class MsgChanReq_Exec
	extends MsgChanReq
	implements MsgEncodeIf
{
	final String _command;

	/**
	 * Define a base constructor.
	 * @param remoteId SSH2 protocol server channel ID.
	 * @param command command to be executed by the server.
	 */
	public MsgChanReq_Exec(UInt32 remoteId, String command)
	{
		// Request name "exec". The want-reply flag follows _verify, which defaults to true.
		super("exec", remoteId);

		_command = command;
	}

	/**
	 * Define a more friendly constructor.
	 * @param remoteId SSH2 protocol server channel ID.
	 * @param command command to be executed by the server.
	 */
	public MsgChanReq_Exec(int remoteId, String command)
	{
		this(new UInt32(remoteId), command);
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		preEncode(buf);

		// The command is the only field after the common header.
		buf.put(_command);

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
			+ "\n\tCommand to Execute: '"
			+ _command
			+ "'";
	}
}
