/*
 * Builds the channel-open message of type "direct-tcpip", carrying the host and port to connect to
 * and the originating IP and port. encode serializes it from a checked-out Buffer, and toString
 * renders it for logs.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

public class MsgChanOpen_DirectTcpIp
	extends MsgChanOpen
{
	final String _hostToConnect;
	final UInt32 _portToConnect;
	final String _originIp;
	final UInt32 _originPort;

	public MsgChanOpen_DirectTcpIp(
		String hostToConnect,
		UInt32 portToConnect,
		String originIp,
		UInt32 originPort)
	{
		super("direct-tcpip");

		_hostToConnect = hostToConnect;
		_portToConnect = portToConnect;
		_originIp = originIp;
		_originPort = originPort;
	}

	public MsgChanOpen_DirectTcpIp(
		String hostToConnect,
		int portToConnect,
		String originIp,
		int originPort)
	{
		// Wraps both int ports in UInt32 and passes them to the main constructor, so both
		// constructors store the same field types.
		this(
			hostToConnect,
			new UInt32(portToConnect),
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

		// The order of these puts fixes the wire order: target host, target port, originator IP,
		// then originator port.
		buf.put(_hostToConnect);
		buf.put(_portToConnect);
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
			+ "\n\tHost to Connect: "
			+ _hostToConnect
			+ "\n\tPort to Connect: "
			+ _portToConnect
			+ "\n\tOriginator IP: "
			+ _originIp
			+ "\n\tOriginator Port: "
			+ _originPort;
	}
}
