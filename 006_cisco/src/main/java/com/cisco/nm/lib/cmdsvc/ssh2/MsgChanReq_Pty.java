/*
 * Builds a "pty-req" channel request and encodes it after the common request header written by
 * MsgChanReq.preEncode: channel id, request name and want-reply flag, then terminal type, size and
 * modes. None of the constructors sets the channel id, so it must be assigned before encode is
 * called; otherwise encode throws ChannelException.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 pty channel request.
 */
public class MsgChanReq_Pty
	extends MsgChanReq
	implements MsgEncodeIf
{
	/**
	 * The no-argument constructor uses these defaults: terminal "dumb", all four dimensions zero
	 * and empty modes.
	 */
	String _termType = "dumb";
	UInt32 _termWidthColumns = new UInt32(0);
	UInt32 _termHeightRows = new UInt32(0);
	UInt32 _termWidthPixels = new UInt32(0);
	UInt32 _termHeightPixels = new UInt32(0);
	Ssh2String _termModes = new Ssh2String();

	/**
	 * Define a base constructor.
	 */
	public MsgChanReq_Pty()
	{
		super("pty-req");
	}

	/**
	 * Define a full constructor.
	 */
	public MsgChanReq_Pty(
		String termType,
		UInt32 termWidthColumns,
		UInt32 termHeightRows,
		UInt32 termWidthPixels,
		UInt32 termHeightPixels,
		Ssh2String termModes)
	{
		// this() sets the request name to "pty-req", and the assignments that follow replace every
		// default, even with null.
		this();

		_termType = termType;
		_termWidthColumns = termWidthColumns;
		_termHeightRows = termHeightRows;
		_termWidthPixels = termWidthPixels;
		_termHeightPixels = termHeightPixels;
		_termModes = termModes;
	}

	/**
	 * Define a friendly constructor.
	 */
	public MsgChanReq_Pty(
		String termType,
		int termWidthColumns,
		int termHeightRows,
		int termWidthPixels,
		int termHeightPixels,
		String termModes)
	{
		// For example, ("vt100", 80, 24, 0, 0, "") wraps 80 columns and 24 rows, zero pixel sizes
		// and an empty mode string.
		this(
			termType,
			new UInt32(termWidthColumns),
			new UInt32(termHeightRows),
			new UInt32(termWidthPixels),
			new UInt32(termHeightPixels),
			new Ssh2String(termModes));
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		preEncode(buf);

		buf.put(_termType);
		buf.put(_termWidthColumns);
		buf.put(_termHeightRows);
		buf.put(_termWidthPixels);
		buf.put(_termHeightPixels);
		buf.put(_termModes);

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
			+ "\n\tTerminal Type: "
			+ _termType
			+ "\n\tTerminal Columns: "
			+ _termWidthColumns
			+ "\n\tTerminal Rows: "
			+ _termHeightRows
			+ "\n\tTerminal Width Pixels: "
			+ _termWidthPixels
			+ "\n\tTerminal Height Pixels: "
			+ _termHeightPixels
			+ "\n\tTerminal Modes:\n"
			+ _termModes.toHexString();
	}
}
