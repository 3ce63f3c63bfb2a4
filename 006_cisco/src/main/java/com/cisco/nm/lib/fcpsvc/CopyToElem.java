package com.cisco.nm.lib.fcpsvc;

import java.util.Vector;

/**
 * An array of {@link com.cisco.nm.lib.fcpsvc.FcpInputStream}, together with the remote path to copy to.
 */
public class CopyToElem
{
	/**
	 * Holds FcpInputStream elements in the order they were given or added.
	 */
	Vector _istreams;
	/** Path to dump the streamed file relative to the current working directory */
	public String _remotePath;
	/** Local path of the file to copy. Path relative to the current working directory. */
	public String _localPath;

	/**
	 * Create an empty copy object that can later hold {@link com.cisco.nm.lib.fcpsvc.FcpInputStream}.
	 * @param remotePath Path to copy to relative to the current working directory.
	 */
	public CopyToElem(String remotePath) {
		_istreams = new Vector();
		_remotePath = remotePath;
	}
	/**
	 * Create a copy object from a local and a remote path; no streams are held.
	 * @param localPath Absolute path to the location of the file on the client machine to copy to the server.
	 * @param remotePath Absolute path to the destination for file on a remote server.
	 */
	public CopyToElem(String localPath, String remotePath) {
		_istreams = new Vector();
		_localPath = localPath;
		_remotePath = remotePath;
	}
	/**
	 * Populate the CopyTo object with the <code>istream</code> to read data from and send it to the server.
	 * @param istream the FcpInputStream containing the stream to read from and its metadata.
	 * @param remotePath Absolute path to the destination for the file on a remote server.
	 */
	public CopyToElem(FcpInputStream istream, String remotePath) {
		this(new FcpInputStream[] { istream }, remotePath);
	}
	/**
	 * Populate the CopyTo object with the <code>istreams[]</code> to read data from and send it to the server.
	 * @param istreams the array of FcpInputStreams containing the streams to read from and their metadata.
	 * @param remotePath Absolute path to the destination for the file on a remote server.
	 */
	public CopyToElem(FcpInputStream[] istreams, String remotePath) {
		_istreams = new Vector();
		// Copies the array element by element in order, so later changes to the caller's array do
		// not change this object; istreams must not be null.
		for (int i = 0; i < istreams.length; i++) {
			_istreams.add(istreams[i]);
		}
		_remotePath = remotePath;
	}
	/**
	 * Add to the CopyTo object another FcpInputStream object.
	 * @param istream the FcpInputStream to add to the CopyTo object
	 */
	public void add(FcpInputStream istream)
	{
		// Duplicates are kept, so the same stream can be held more than once.
		_istreams.add(istream);
	}
	/**
	 * Remove from the CopyTo object the specified FcpInputStream object.
	 * @param istream the FcpInputStream obj to remove from the CopyTo object
	 */
	public boolean remove(FcpInputStream istream)
	{
		// Removes only the first occurrence, compared with equals, which is identity because
		// neither InputStream nor this class overrides it; returns false when the stream is not
		// held.
		return (_istreams.remove(istream));
	}
	/**
	 * Get the number of input streams in the object.
	 * @return the number of FcpInputStream objects in this CopyTo object
	 */
	public int size()
	{
		return (_istreams.size());
	}
	/**
	 * Get the array of all FcpInputStreams contained in the CopyTo object.
	 * @return an array of all FcpInputStreams
	 */
	public FcpInputStream[] getStreams()
	{
		// The array is sized to the current count, so toArray fills and returns it; its elements
		// are the same stream objects.
		return ((FcpInputStream[])_istreams.toArray(new FcpInputStream[_istreams.size()]));
	}
	/**
	 * Get the FcpInputStream by index from the object.
	 * @param index location of the stream to retrieve from the CopyTo object
	 * @return the FcpInputStream at index
	 */
	public FcpInputStream getStream(int index) throws ArrayIndexOutOfBoundsException
	{
		// A negative index passes this check; Vector.get then throws
		// ArrayIndexOutOfBoundsException itself.
		if (index > _istreams.size() - 1)
			throw (new ArrayIndexOutOfBoundsException("stream index (" + index + ") out of bounds"));
		return ((FcpInputStream)_istreams.get(index));
	}
	
	public String toString()
	{
		return ("CopyToElem[" + _istreams + "]:" + _remotePath); 
	}
}
