package com.cisco.nm.lib.fcpsvc;

/**
 * A file copy session with a remote host; {@link com.cisco.nm.lib.fcpsvc.FcpSvcFactory} creates one.
 */
public interface FcpSvcIf
{
	/**
	 * Copy the streams held by <code>elem</code> to its remote path.
	 */
	public void copyTo(CopyToElem elem) throws Exception;

	/**
	 * Copy the streams of each element, in order.
	 */
	public void copyTo(CopyToElem[] elems) throws Exception;

	/**
	 * Copy the remote path of <code>elem</code> into its streams.
	 */
	public void copyFrom(CopyFromElem elem) throws Exception;

	/**
	 * Copy each element from the remote host, in order.
	 */
	public void copyFrom(CopyFromElem[] elems) throws Exception;

	/**
	 * End the session.
	 */
	public void close();
}
