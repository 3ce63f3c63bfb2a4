/*
 * Builds the channel-open message of type "forwarded-tcpip", carrying the connected IP and port
 * and the originating IP and port. encode serializes it from a checked-out Buffer, and toString
 * renders it.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

public class MsgChanOpen_TcpIpFwd
	extends MsgChanOpen
{
	final String _connectedIp;
	final UInt32 _connectedPort;
	final String _originIp;
	final UInt32 _originPort;

	public MsgChanOpen_TcpIpFwd(
		String connectedIp,
		UInt32 connectedPort,
		String originIp,
		UInt32 originPort)
	{
		super("forwarded-tcpip");

		_connectedIp = connectedIp;
		_connectedPort = connectedPort;
		_originIp = originIp;
		_originPort = originPort;
	}

	public MsgChanOpen_TcpIpFwd(
		String connectedIp,
		int connectedPort,
		String originIp,
		int originPort)
	{
		// Wraps both int ports in UInt32 before delegating, so encode writes UInt32 values
		// whichever constructor was used.
		this(
			connectedIp,
			new UInt32(connectedPort),
			originIp,
			new UInt32(originPort));
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	@Override
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		preEncode(buf);

		buf.put(_connectedIp);
		buf.put(_connectedPort);
		buf.put(_originIp);
		buf.put(_originPort);

		// The bytes are read out before buf is handed back through Buffer.checkin, and the method
		// does not use buf afterwards.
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
			+ "\n\tConnected IP: "
			+ _connectedIp
			+ "\n\tConnected Port: "
			+ _connectedPort
			+ "\n\tOriginator IP: "
			+ _originIp
			+ "\n\tOriginator Port: "
			+ _originPort;
	}
}
