package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.util.Str;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encapsulates the concept of an {@link java.io.InputStream InputStream} and its properties.  Instances of this class facilitate copying streams over FCP and provide visibility into the copy status.
 */

public class FcpInputStream extends InputStream
{
	InputStream _istream;
	String _name;
	/** Determined size */
	long _size;
	/** File mode to use (similar to unix file mode), if not the default of '0664' */
	public String _fileMode;
	static final String DEFAULT_FILE_MODE = "0664";
	/**
	 * Bytes actually handed to callers; updateStatus compares this against _size to decide DONE.
	 */
	long _count;
	CopyStatus _status;
	
	/**
	 * Create a generic FcpInputStream dropping a default fileMode constant into the metadata.
	 * @param istream Actual InputStream to wrap.
	 * @param name what to name this copy object for display (e.g. 'bootfile.bin')
	 * @param size how many bytes to capture from the stream (usually the whole length of the stream).
	 */
	public FcpInputStream(InputStream istream, String name, long size)
	{
		this(istream, name, size, DEFAULT_FILE_MODE);
	}
	/**
	 * Create a generic FcpInputStream.
	 * @param istream Actual InputStream to wrap.
	 * @param name what name will this file have when dumped, usually the name this stream was taken out from.
	 * @param size how many bytes are in this stream (usually the whole length of the stream).
	 * @param fileMode which file mode to assign to the file, similar to unix file mode (e.g. '0664').
	 */
	public FcpInputStream(InputStream istream, String name, long size, String fileMode)
	{
		_istream = istream;
		_name = name;
		_size = size;
		_fileMode = fileMode;
		_count = 0;
		_status = CopyStatus.CONSTRUCTED;
	}
	/**
	 * Create a FileInputStream base FcpInputStream.
	 * @param f specifies the file the FileInputStream should be created from.
	 */
	public FcpInputStream(File f) throws FcpSvcException, FileNotFoundException
	{
		this(f, DEFAULT_FILE_MODE);
	}
	/**
	 * Create a FileInputStream base FcpInputStream.
	 * @param f specifies the file the FileInputStream should be created from.
	 * @param fileMode which file mode to use if not DEFAULT fileMode = "0664".
	 */
	public FcpInputStream(File f, String fileMode)
			throws FcpSvcException, FileNotFoundException
	{
		// The checks run in this order, so a missing path is reported as missing rather than
		// unreadable; the file is opened only after all three pass.
		String path = f.getPath();
		if (!f.exists()) throw (new FcpSvcException("File '" + path + "' doesn't exist"));
		if (!f.canRead()) throw (new FcpSvcException("Cannot read file '" + path + "'"));
		if (!f.isFile()) throw (new FcpSvcException("'" + path + "' not a regular file"));
		_istream = new FileInputStream(f);
		// Only the last path component is kept, so "/tmp/a.bin" gives "a.bin"; the length is taken
		// once, here.
		_name = f.getName();
		_size = f.length();
		_fileMode = fileMode;
		_count = 0;
		_status = CopyStatus.CONSTRUCTED;
	}
	/**
	 * Return the stream size found during construction.
	 * @return the file size determined during property inspection.
	 */
	public long getSize()
	{
		return (_size);
	}
	/**
	 * Return the number of bytes actually read from the stream.
	 * @return the number of bytes actually read from the stream.
	 */
	public long getCount()
	{
		return (_count);
	}
	/**
	 * Return the current status of the stream -- usually should be {@link com.cisco.nm.lib.fcpsvc.CopyStatus#DONE} after close() was called.
	 * @return the current copy status of the stream.
	 */
	public CopyStatus getStatus()
	{
		return (_status);
	}
	/**
	 * Return the actual InputStream object.
	 * @return the actual InputStream object.
	 */
	public InputStream getStream()
	{
		return (_istream);
	}
		
//--- following is InputStream overrides --------------------------------------
	/**
	 * @return the number of bytes that can be read from this stream before blocking.
	 */
	public int available() throws IOException
	{
		return (_istream.available());
	}
	/** Close the stream */
	public void close() throws IOException
	{
		// Status becomes DONE only after the underlying close returns, so a throwing close leaves
		// the status unchanged; DONE is set even when fewer than _size bytes were read.
		_istream.close();
		_status = CopyStatus.DONE;
	}
	/**
	 * Not supported, does nothing.
	 */
	public void mark(int readlimit)
	{
	}
	/**
	 * Mark is not supported on FcpInputStream.
	 * @return false
	 */
	public boolean markSupported()
	{
		return (false);
	}
	/**
	 * Read one byte from the underlying InputStream.
	 */
	public int read() throws IOException
	{
		int i = _istream.read();
		// End of stream (-1) is not counted.
		if (i != -1)
			_count++;
		updateStatus();
		return (i);
	}
	/**
	 * Read some bytes from the underlying InputStream.
	 * @param b array to read up to b.length bytes into
	 * @returns number of bytes read from the underlying stream, or -1 at the end of the stream
	 */
	public int read(byte[] b) throws IOException
	{
		int i = _istream.read(b);
		// Only positive results are counted, so -1 and 0 leave _count unchanged.
		if (i > 0)
			_count += i;
		updateStatus();
		return (i);
	}
	/**
	 * Read some bytes from the underlying InputStream.
	 * @param b array to read <code>len</code> bytes into
	 * @param off starting offset in <code>b</code> where the beginning of the data read from the stream should be put
	 * @param len number of bytes to read from the stream
	 * @returns number of bytes read from the underlying stream, or -1 at the end of the stream
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		int i = _istream.read(b, off, len);
		if (i > 0)
			_count += i;
		updateStatus();
		return (i);
	}

	private void updateStatus()
	{
		// Any read moves CONSTRUCTED to COPYING, even a read that returns -1.
		if (_status == CopyStatus.CONSTRUCTED)
			_status = CopyStatus.COPYING;
		// DONE needs an exact match. With a size of 1000, reads of 512 and then 488 reach 1000.
		// With a _size of 0, the first read sets DONE.
		if (_count == _size) {
			_status = CopyStatus.DONE;
		}
	}
	
	/**
	 * Not supported, does nothing.
	 */
	public void reset()
			throws IOException
	{
	}
	/**
	 * Not supported, skips nothing.
	 * @returns 0, always
	 */
	public long skip(long n)
			throws IOException
	{
		// Callers that need to skip bytes must read and discard them instead; mark and reset do
		// nothing either.
		return (0);
	}

	public static void println(Object o)
	{
		System.out.println(o);
	}
	/**
	 * A stringified representation of this FcpInputStream: <code>"FcpInputStream('file.bin',1000,'0664')"</code>
	 * @return a simple description of this FcpInputStream
	 */
	public String toString()
	{
		return ("FcpInputStream(" + Str.quoted(_name) + "," + _size + "," + Str.quoted(_fileMode) + ")");
	}
}
