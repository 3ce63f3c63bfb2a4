package com.cisco.nm.lib.fcpsvc;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * An array of {@link com.cisco.nm.lib.fcpsvc.FcpOutputStream}, together with the remote path to copy from.
 */
public class CopyFromElem
{
	/**
	 * Holds FcpOutputStream elements in the order they were given.
	 */
	Vector _ostreams;
	/** Path to copy from relative to the current working directory */
	public String _remotePath;
	/** Specify where to store the copied file -- must be writable by the client. Path relative to the current working directory. */
	public String _localPath;
	
	/**
	 * Create an empty copy object that can later hold {@link com.cisco.nm.lib.fcpsvc.FcpOutputStream}.
	 * @param remotePath Path to copy from relative to the current working directory.
	 */
	public CopyFromElem(String remotePath) {
		_ostreams = new Vector();
		_remotePath = remotePath;
	}
	/**
	 * Create a copy object from a local and a remote path; no streams are held.
	 * @param localPath Absolute path to the location of local destination file to store the copied file -- must be writable by the client.
	 * @param remotePath Absolute path to the remote source file.
	 */
	public CopyFromElem(String localPath, String remotePath) {
		_ostreams = new Vector();
		_localPath = localPath;
		_remotePath = remotePath;
	}
	/**
	 * Populate the CopyFrom object with the {@link com.cisco.nm.lib.fcpsvc.FcpOutputStream}, so that on a successful file copy the received data will be dumped there.
	 * @param ostream the FcpOutputStream to write the received data to.
	 * @param remotePath Absolute path to the remote source file.
	 */
	public CopyFromElem(FcpOutputStream ostream, String remotePath) {
		this(new FcpOutputStream[] { ostream }, remotePath);
	}
	/**
	 * Populate the CopyFrom object with the {@link com.cisco.nm.lib.fcpsvc.FcpOutputStream}s, so that on a successful file copy the received data will be dumped there.
	 * @param ostreams an array of FcpOutputStreams to write the received data to.
	 * @param remotePath Absolute path to the remote source file.
	 */
	public CopyFromElem(FcpOutputStream ostreams[], String remotePath) {
		_ostreams = new Vector();
		// Copies the array element by element in order, so later changes to the caller's array do
		// not change this object; ostreams must not be null.
		for (int i = 0; i < ostreams.length; i++) {
			_ostreams.add(ostreams[i]);
		}
		_remotePath = remotePath;
	}
	/**
	 * Get the number of output streams in the object.
	 * @return the number of FcpOutputStream objects in this CopyFrom object
	 */
	public int size()
	{
		return (_ostreams.size());
	}
	/**
	 * Get the array of FcpOutputStreams contained in the CopyFrom object.
	 * @return an array of FcpOutputStreams
	 */
	public FcpOutputStream[] getStreams()
	{
		// The array is sized to the current count, so toArray fills and returns it; it is a new
		// array, but its elements are the same stream objects.
		return ((FcpOutputStream[])_ostreams.toArray(new FcpOutputStream[_ostreams.size()]));
	}
	/**
	 * Get the FcpOutputStream by index from the object.
	 * @param index location of the stream to retrieve from the CopyFrom object
	 * @return the FcpOutputStream at index
	 */
	public FcpOutputStream getStream(int index) throws ArrayIndexOutOfBoundsException
	{
		// A negative index passes this check; Vector.get then throws
		// ArrayIndexOutOfBoundsException itself.
		if (index > _ostreams.size() - 1)
			throw (new ArrayIndexOutOfBoundsException("stream index (" + index + ") out of bounds"));
		return ((FcpOutputStream)_ostreams.get(index));
	}
	/**
	 * If the CopyFrom object contains streams with full file contents in memory, this method will write out all the byte array streams to local file system.
	 * @param localPath Absolute path to the destination directory to write the files.
	 * @return the number of files that were written out on success.
	 */
	public int writeFiles(String localPath)
			throws FcpSvcException, java.io.IOException
	{
		// check if all copies are done and throw exception if not
		Iterator iter = _ostreams.iterator();
		// The first pass checks every stream before any file is written, so one unfinished stream
		// means this call writes no files at all.
		while (iter.hasNext()) {
			FcpOutputStream ostream = (FcpOutputStream) iter.next();
			if (ostream._status != CopyStatus.DONE) {
				throw (new FcpSvcException("Cannot write out files, not finished copying"));
			}
		}
		// since we're good, write out files
		iter = _ostreams.iterator();
		// With no streams held, nothing is written and 0 is returned.
		int count = 0;
		while (iter.hasNext()) {
			FcpOutputStream ostream = (FcpOutputStream) iter.next();
			// For example, localPath "/tmp" and name "a.bin" give "/tmp/a.bin" where the separator
			// is "/".
			ostream.writeFile(localPath + FS + ostream._name);
			count++;
		}
		return count;
	}

	public String toString()
	{
		return ("CopyFromElem[" + _ostreams + "]:" + _remotePath);
	}
	
	/**
	 * The platform file separator, read once when the class loads.
	 */
	static final String FS = System.getProperty("file.separator");
}
