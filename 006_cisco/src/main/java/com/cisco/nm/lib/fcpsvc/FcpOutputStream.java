package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.util.Str;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encapsulates the concept of an {@link java.io.OutputStream OutputStream} and its properties.  Instances of this class facilitate copying streams over FCP.
 */

public class FcpOutputStream extends OutputStream
{
	OutputStream _ostream;
	String _name;
	/** Determined size */
	long _size;
	/** File mode to use (similar to unix file mode) */
	public String _fileMode;
	long _count;
	CopyStatus _status;
	
	/**
	 * Create a generic FcpOutputStream from a plain stream.
	 * @param ostream Actual OutputStream to wrap.
	 */
	public FcpOutputStream(OutputStream ostream)
	{
		_ostream = ostream;
		_count = 0;
		_status = CopyStatus.CONSTRUCTED;
	}
	/**
	 * Create a FileOutputStream base FcpOutputStream.
	 * @param f specifies the existing, writable file the FileOutputStream should write data to
	 */
	public FcpOutputStream(File f) throws FcpSvcException, FileNotFoundException
	{
		// The file must already exist; opening it with FileOutputStream truncates its current
		// contents.
		String path = f.getPath();
		if (!f.exists()) throw (new FcpSvcException("File '" + path + "' doesn't exist"));
		if (!f.canWrite()) throw (new FcpSvcException("Cannot write to file '" + path + "'"));
		if (!f.isFile()) throw (new FcpSvcException("'" + path + "' not a regular file"));
		_ostream = new FileOutputStream(f);
		_count = 0;
		_status = CopyStatus.CONSTRUCTED;
	}
	/**
	 * Return the stream size declared upon construction (if any).
	 * @return the declared stream size.
	 */
	public long getSize()
	{
		return (_size);
	}
	/**
	 * Return the number of bytes actually written to the stream.
	 * @return the number of bytes actually written to the stream.
	 */
	public long getCount()
	{
		return (_count);
	}
	/**
	 * Return the current status of the stream -- usually should be {@link com.cisco.nm.lib.fcpsvc.CopyStatus#DONE} after the stream is closed.  See CopyStatus for details.
	 * @return the current copy status of the stream.
	 */
	public CopyStatus getStatus()
	{
		return (_status);
	}
	/**
	 * Return the actual OutputStream object.
	 * @return the actual OutputStream object.
	 */
	public OutputStream getStream()
	{
		return (_ostream);
	}
		
	/**
	 * Close the underlying OutputStream.
	 */
	public void close() throws IOException
	{
		_ostream.close();
		// Status becomes DONE only after the underlying close returns, so a throwing close leaves
		// the status unchanged.
		_status = CopyStatus.DONE;
	}
	
	public void flush() throws IOException
	{
		_ostream.flush();
	}
	/**
	 * Write 1 byte of data to the underlying stream.
	 * @param b value to write to the stream.
	 */
	public void write(int b) throws IOException
	{
		_ostream.write(b);
		// The count is taken after the underlying write returns, so a write that throws is not
		// counted.
		_count++;
		updateStatus();
	}
	/**
	 * Write bytes from the given array to the underlying stream.
	 * @param b array with the data to dump into the stream.
	 */
	public void write(byte[] b) throws IOException
	{
		_ostream.write(b);
		_count += b.length;
		updateStatus();
	}
	/**
	 * Writes the given amount of bytes
	 * @param b array with the data to dump into the stream.
	 * @param off offset into <code>b</code> to where the writing should begin.
	 * @param len number of bytes to write
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		_ostream.write(b, off, len);
		// The whole len is counted, because OutputStream.write writes every requested byte or
		// throws.
		_count += len;
		updateStatus();
	}

	private void updateStatus()
	{
		// The first write moves CONSTRUCTED to COPYING.
		if (_status == CopyStatus.CONSTRUCTED)
			_status = CopyStatus.COPYING;
		// DONE needs _count to equal _size exactly.
		if (_count == _size) {
			_status = CopyStatus.DONE;
		}
	}
	/**
	 * Build a file from the contents of this stream.  Available only if the underlying stream is a ByteArrayOutputStream.
	 * @param absolutePath absolute path to the destination for the file on a local client machine.
	 */
	public void writeFile(String absolutePath)
			throws FcpSvcException, java.io.IOException, FileNotFoundException
	{
		// Only an in-memory buffer can be replayed to a file; a general OutputStream cannot be
		// read back.
		if (!(_ostream instanceof ByteArrayOutputStream))
			throw (new FcpSvcException("Underlying OutputStream is not a ByteArrayOutputStream"));
		File f = new File(absolutePath);
		String path = f.getPath();
		// A missing file is created first so the writable and regular-file checks below apply to
		// it; an existing file is overwritten from the start.
		if (!f.exists()) f.createNewFile();
		if (!f.canWrite()) throw (new FcpSvcException("Cannot write to file '" + path + "'"));
		if (!f.isFile()) throw (new FcpSvcException("'" + path + "' not a regular file"));
		FileOutputStream fout = new FileOutputStream(f);
		// fout is closed even when writeTo throws.
		try {
			((ByteArrayOutputStream)_ostream).writeTo(fout);
		} finally {
			fout.close();
		}
	}
	public static void println(Object o)
	{
		System.out.println(o);
	}
	/**
	 * A stringified representation of this FcpOutputStream: <code>"FcpOutputStream('file.bin',1000,'0664')"</code>
	 * @return a simple description of this FcpOutputStream
	 */
	public String toString()
	{
		return ("FcpOutputStream(" + Str.quoted(_name) + "," + _size + "," + Str.quoted(_fileMode) + ")");
	}
}
