package com.cisco.nm.lib.fcpsvc;

/**
 * The state of a stream's copy; one instance per state, compared with == or equals.
 */
public final class CopyStatus
{
	/** Created, no byte copied yet */
	public static final CopyStatus CONSTRUCTED = new CopyStatus("CONSTRUCTED");
	/** Bytes are being copied */
	public static final CopyStatus COPYING = new CopyStatus("COPYING");
	/** All bytes copied, or the stream closed */
	public static final CopyStatus DONE = new CopyStatus("DONE");

	private final String _name;

	private CopyStatus(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return (_name);
	}
}
