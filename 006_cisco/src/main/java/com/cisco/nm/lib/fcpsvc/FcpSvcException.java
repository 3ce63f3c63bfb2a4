package com.cisco.nm.lib.fcpsvc;

/**
 * A failure of a file copy.
 */
public class FcpSvcException extends Exception
{
	public FcpSvcException(String msg)
	{
		super(msg);
	}
}
