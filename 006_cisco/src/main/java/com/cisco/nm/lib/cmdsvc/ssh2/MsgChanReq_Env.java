package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 Environment channel request.
 */
public class MsgChanReq_Env
	extends MsgChanReq
	implements MsgEncodeIf
{
	final String _var;
	final String _value;

	/**
	 * Environment request "env". The variable and value follow the common header.
	 */
	public MsgChanReq_Env(UInt32 remoteId, String var, String value)
	{
		super("env", remoteId);

		_var = var;
		_value = value;
	}

	public MsgChanReq_Env(int remoteId, String var, String value)
	{
		this(new UInt32(remoteId), var, value);
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		preEncode(buf);

		// Variable name first, then its value.
		buf.put(_var);
		buf.put(_value);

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
			+ "\n\tEnvironment Variable: '"
			+ _var
			+ "'\n\tValue: '"
			+ _value
			+ "'";
	}
}
