package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Implementation class for encoding an SSH2 window-change channel request.
 */
public class MsgChanReq_WindowChange
	extends MsgChanReq
	implements MsgEncodeIf
{
	/**
	 * Each dimension is 0 until a constructor supplies a value.
	 */
	UInt32 _termWidthColumns = new UInt32(0);
	UInt32 _termHeightRows = new UInt32(0);
	UInt32 _termWidthPixels = new UInt32(0);
	UInt32 _termHeightPixels = new UInt32(0);

	/**
	 * Define a base constructor
	 */
	public MsgChanReq_WindowChange()
	{
		super("window-change");
	}

	/**
	 * Define a full constructor.
	 */
	public MsgChanReq_WindowChange(
		UInt32 termWidthColumns,
		UInt32 termHeightRows,
		UInt32 termWidthPixels,
		UInt32 termHeightPixels)
	{
		this();

		_termWidthColumns = termWidthColumns;
		_termHeightRows = termHeightRows;
		_termWidthPixels = termWidthPixels;
		_termHeightPixels = termHeightPixels;
	}

	/**
	 * Define a friendly constructor.
	 */
	public MsgChanReq_WindowChange(
		int termWidthColumns,
		int termHeightRows,
		int termWidthPixels,
		int termHeightPixels)
	{
		this(
			new UInt32(termWidthColumns),
			new UInt32(termHeightRows),
			new UInt32(termWidthPixels),
			new UInt32(termHeightPixels));
	}

	/**
	 * Encode the message to a byte buffer.
	 */
	public byte[] encode()
		throws Ssh2Exception
	{
		Buffer buf = Buffer.checkout();

		// encode the core fields
		buf.put(MsgType.SSH_MSG_CHANNEL_REQUEST);
		buf.put(_channelId);
		buf.put(_name);

		// type specific fields
		buf.put(false);
		buf.put(_termWidthColumns);
		buf.put(_termHeightRows);
		buf.put(_termWidthPixels);
		buf.put(_termHeightPixels);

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
			+ "\n\tTerminal Columns: "
			+ _termWidthColumns
			+ "\n\tTerminal Rows: "
			+ _termHeightRows
			+ "\n\tTerminal Width Pixels: "
			+ _termWidthPixels
			+ "\n\tTerminal Height Pixels: "
			+ _termHeightPixels;
	}
}
