/*
 * Copies files to and from a remote host by running the scp command over an SSH version 1
 * transport, and offers a command-line entry point for manual use. copyTo and copyFrom each
 * connect the shared transport with the stored credentials, send an exec command, trade one-byte
 * zero acknowledgements with the remote scp, then close the transport; a socket found closed is
 * first reopened to the same address and port. copyTo hands each input stream to sourceStream,
 * which sends a C header line and the file bytes, while copyFrom reads header packets and hands
 * each to sinkStream, which parses it and fills an output stream. The public copy methods are
 * synchronized because they share the socket, transport and buffer sizes.
 */
package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.Ascii;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.ssh1.MsgType;
import com.cisco.nm.lib.cmdsvc.ssh1.SSHPacket;
import com.cisco.nm.lib.cmdsvc.ssh1.SSHTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Vector;

public class ScpSvc
    implements FcpSvcIf
{
	/**
	 * Created once in the constructor and reused; each copy connects it again and closes it at the
	 * end.
	 */
	SSHTransport  _transport;
	/**
	 * May be replaced by a fresh socket to the same address and port when a copy finds it closed.
	 */
	Socket   	  _sock;
	String   	  _username;
	String   	  _password;
	/**
	 * Only ever lowered by sourceStream to the transport's size when that is smaller; with 2048
	 * here and 1024 in the transport it becomes 1024.
	 */
	int 		  _outputBufSize = DEFAULT_OUTPUT_BUFFER_SIZE;
	/**
	 * Lowered by copyFrom to the transport's input size when that is smaller.
	 */
	int 		  _inputBufSize  = DEFAULT_INPUT_BUFFER_SIZE;

	public void setOutputBufSize(int size)
	{
		_outputBufSize = size;
	}

	public void setInputBufSize(int size)
	{
		_inputBufSize = size;
	}

	public int getOutputBufSize()
	{
		return _outputBufSize;
	}

	public int getInputBufSize()
	{
		return _inputBufSize;
	}


	static final String FS 		  = System.getProperty("file.separator");
	static final int DEFAULT_OUTPUT_BUFFER_SIZE = 2048;
	static final int DEFAULT_INPUT_BUFFER_SIZE  = 2048;

	/**
	 * The single zero byte scp uses as an acknowledgement; isZero accepts exactly this shape.
	 */
	private static final byte[] zeroB = new byte[1];

	LogWrapper log;

	/**
	 * Does not connect; the connection is made at the start of each copy.
	 */
	ScpSvc(Socket sock, String username, String password)
	{
		_transport = new SSHTransport();
		_sock      = sock;
		_username  = username;
		_password  = password;

		log = LogWrapper.instance(this);
	}

	/**
	 * Constant true, so copyFrom always adds -B to the remote command.
	 */
	private static final boolean batchMode = true;

	public static void println(Object o)
	{
		System.out.println(o);
	}

	public static void print(Object o)
	{
		System.out.print(o);
	}

	/**
	 * Needs at least six arguments: direction, user, password, host, one or more local entries,
	 * remote path; it connects to port 22 with a three-second read timeout.
	 */
	public static void main(String[] args)
		throws Exception
	{
		Env._err   = true;
		Env._trace = true;
		Env._dbg   = true;

		if ( args.length < 6 )
		{
			println("Usage: java com.cisco.nm.lib.fcpsvc.ScpSvc [to|from] username password host [localPath | localFile1 [localFile2] [...]] remotePath");
			return;
		}

		String toFrom = args[0];
		String user   = args[1];
		String pass   = args[2];
		String host   = args[3];

		// With seven arguments files gets length 2 and takes args[4] and args[5], while args[6] is
		// the remote path.
		String[] files = new String[args.length-5];
		for ( int i = 0; i < files.length; ++i )
			files[i] = args[i+4];

		String remotePath = args[args.length-1];

		InetAddress ip = InetAddress.getByName(host);
		Socket sock = new Socket(ip, 22);
		sock.setSoTimeout(3000);

		ScpSvc scpsvc = new ScpSvc(sock, user, pass);

		if ( toFrom.equalsIgnoreCase("to") )
		{
			println("Attempting to copy files:");
			for ( int i = 0; i < files.length; ++i )
				println("\t"+files[i]);
			println("From localhost -> "+host+":"+remotePath);

			FcpInputStream[] istreams = new FcpInputStream[files.length];
			for ( int i = 0; i < istreams.length; ++i )
				istreams[i] = new FcpInputStream(new File(files[i]));

			final CopyToElem elem = new CopyToElem(istreams, remotePath);

			// Polls each stream's status every 20 ms, waiting while it is CONSTRUCTED and printing
			// a dot each poll while it is COPYING.
			class CopyToThread extends Thread
			{
				CopyToElem elem;

				CopyToThread(CopyToElem elem)
				{
					this.elem = elem;
				}

				public void run()
				{
					Iterator iter = elem._istreams.iterator();
					while ( iter.hasNext() )
					{
						FcpInputStream istream = (FcpInputStream)iter.next();
						while ( istream._status == CopyStatus.CONSTRUCTED )
						{
							try { Thread.sleep(20); } catch ( Exception ignore ) {}
						}
						print("Copying '"+istream._name+"' ");
						while ( istream._status == CopyStatus.COPYING )
						{
							try { Thread.sleep(20); } catch ( Exception ignore ) {}
							print(".");
						}
						print(" DONE\n");
					}
				}
			}

			CopyToThread t = new CopyToThread(elem);
			// a daemon, so that a failed copy still ends the JVM
			t.setDaemon(true);
			t.start();

			scpsvc.copyTo(elem);
		}
		else
		if ( toFrom.equalsIgnoreCase("from") )
		{
			// Since there are at least six arguments, files holds at least one entry, so this
			// leaves exactly one.
			if ( files.length > 1 )
				throw new FcpSvcException("Must specify only one local destination");
			String localPath = files[0];

			File f = new File(localPath);
			if ( !f.isDirectory() )
				throw new FcpSvcException("Local path '"+localPath+"' is not a directory");

			println("Attempting to copy file(s):");
			println("From "+host+":"+remotePath+" -> localhost:"+localPath);

			final CopyFromElem elem = new CopyFromElem(remotePath);

			// Same polling as the upload thread, but over the output streams of the download
			// element.
			class CopyFromThread extends Thread
			{
				CopyFromElem elem;

				CopyFromThread(CopyFromElem elem)
				{
					this.elem = elem;
				}

				public void run()
				{
					Iterator iter = elem._ostreams.iterator();
					while ( iter.hasNext() )
					{
						FcpOutputStream ostream = (FcpOutputStream)iter.next();
						while ( ostream._status == CopyStatus.CONSTRUCTED )
						{
							try { Thread.sleep(20); } catch ( Exception ignore ) {}
						}
						print("Copying '"+ostream._name+"' ");
						while ( ostream._status == CopyStatus.COPYING )
						{
							try { Thread.sleep(20); } catch ( Exception ignore ) {}
							print(".");
						}
						print(" DONE\n");
					}
				}
			}

			CopyFromThread t = new CopyFromThread(elem);
			t.start();

			scpsvc.copyFrom(elem);

			// After copyFrom returns, the collected streams are written as files into the local
			// directory.
			println("elem.size() == "+elem.size());

			elem.writeFiles(localPath);
		}
		else
		{
			throw new FcpSvcException("'"+toFrom+"' unsupported parameter, "+
					"use \"to\" or \"from\"");
		}
	}

	/**
	 * Copies in array order; an exception from one element propagates and the remaining elements
	 * are not copied.
	 */
	public synchronized void copyTo(CopyToElem[] elems)
		throws Exception
	{
		for ( int i = 0; i < elems.length; ++i )
			copyTo(elems[i]);
	}

	public synchronized void copyTo(CopyToElem elem)
		throws Exception
	{
		if ( Env._trace ) log.trace("In ScpSvc.CopyTo()");

		if ( _sock.isClosed() )
		{
			if ( Env._dbg ) log.debug("Socket is closed, reopening...");
			_sock = new Socket(_sock.getInetAddress(), _sock.getPort());
		}

		_transport.connect(_sock, _username, _password);

		try
		{
		// Builds "scp -v -t -B " plus the remote path; -t makes the remote scp receive files.
		String remoteCmd = "scp -v -t ";
		remoteCmd = remoteCmd.concat("-B ");
		remoteCmd = remoteCmd + elem._remotePath;

		if ( Env._dbg ) log.debug("Sending SSH_CMSG_EXEC_CMD with payload == {"+remoteCmd+"}\n");

		_transport.sendPacket(MsgType.SSH_CMSG_EXEC_CMD, remoteCmd);

		// The remote scp must first answer with a single zero byte before any header is sent.
		byte[] b = _transport.read();
		if ( Env._dbg ) log.debug("Output from '"+remoteCmd+"':\n{"+Ascii.str(b)+"}\n");

		// the remote end may send environment info before its 0
		if ( !isZero(b) )
		{
			// An environment message may precede the zero; one extra read is allowed, and any
			// other reply fails.
			String msg = new String(b);

			if ( msg.toLowerCase().startsWith("environment") )
			{
				if ( Env._dbg ) log.debug("We received environment info from the remote end, retrying read.");
				b = _transport.read();
				if ( !isZero(b) )
					throw new FcpSvcException("Non zero secondary response packet received");
			}
			else
			    throw new FcpSvcException("Non zero response to remote command '"+remoteCmd+"'");
		}

		Iterator iter = elem._istreams.iterator();
		while ( iter.hasNext() )
			sourceStream((FcpInputStream)iter.next());

		// EOF tells the remote side that no more files follow.
		_transport.sendPacket(MsgType.SSH_CMSG_EOF, "");
		}
		catch ( Exception e )
		{
			// On any failure both transport and socket are closed before rethrowing, so the next
			// copy reopens the socket.
			try { _transport.close(); } catch ( Exception ignore ) {}
			try { _sock.close(); } catch ( Exception ignore ) {}
			throw e;
		}

		SSHPacket pack = null;
		boolean mustClose = true;
		try
		{
			// Waits up to five seconds for one reply to the EOF; this timeout stays on the socket
			// afterwards.
			_sock.setSoTimeout(5*1000);
			pack = _transport.readPacket();
		}
		catch ( SocketTimeoutException e )
		{
			if ( Env._dbg ) log.debug("No packets received in reply to SSH_CMSG_EOF");
		}
		if ( pack != null )
		{
			if ( Env._dbg ) log.debug("Received "+pack.getType()+" after sending SSH_CMSG_EOF");
			// A disconnect means the remote end already closed, so the transport is not closed
			// again.
			if ( pack.getType() == MsgType.SSH_MSG_DISCONNECT )
			{
				if ( Env._dbg ) log.debug("Remote end disconnected");
				mustClose = false;
			}
			else
			if ( pack.getType() == MsgType.SSH_SMSG_EXITSTATUS )
			if ( Env._dbg ) log.debug("Received SSH_SMSG_EXITSTATUS: "+pack);
		}

		if ( mustClose )
			_transport.close();
	}

	/**
	 * Copies in array order and stops at the first exception.
	 */
	public synchronized void copyFrom(CopyFromElem[] elems)
		throws Exception
	{
		for ( int i = 0; i < elems.length; ++i )
			copyFrom(elems[i]);
	}

	public synchronized void copyFrom(CopyFromElem elem)
		throws Exception
	{
		if ( Env._trace ) log.trace("In ScpSvc.CopyFrom()");

		if ( _sock.isClosed() )
		{
			if ( Env._dbg ) log.debug("Socket is closed, reopening...");
			_sock = new Socket(_sock.getInetAddress(), _sock.getPort());
		}

		_transport.connect(_sock, _username, _password);

		try
		{
		// Builds "scp -f -B " plus the remote path; -f makes the remote scp send files.
		String remoteCmd = "scp -f ";
		if ( batchMode )
	        remoteCmd = remoteCmd.concat("-B ");

		remoteCmd = remoteCmd + elem._remotePath;
		if ( Env._dbg ) log.debug("Sending SSH_CMSG_EXEC_CMD with payload == {"+remoteCmd+"}\n");

		_transport.sendPacket(MsgType.SSH_CMSG_EXEC_CMD, remoteCmd);

		// This zero byte tells the remote sender to start; its first header arrives as stdout
		// data.
		_transport.write(zeroB);
		
		int tsize = _transport.getInputBufSize();
		if ( tsize < _inputBufSize )
		{
			if ( Env._dbg ) log.debug("Transport input buffer is smaller than ScpSvc's; adjusting...");
			_inputBufSize = tsize;
		}

		// start sinking files
		Vector streamV = elem._ostreams;

		SSHPacket pack = null;

		boolean loop = true;
		int i = 0;
		// Each stdout packet is taken as the header of the next file, and i indexes the stream
		// vector, growing it with an in-memory stream when the element has too few; an element
		// with one stream that receives three files gains two. The first packet of any other type
		// ends the loop and stays in pack.
		while ( loop )
		{
			pack = _transport.readPacket();

			if ( pack.getType() == MsgType.SSH_SMSG_STDOUT_DATA )
			{
				String fileInfo = pack.toString();
				
				if ( Env._dbg )	log.debug("fileInfo == '"+fileInfo+"'");

				// if i is past the end of streamV
				// then a new stream must be added to streamV
				if ( i > streamV.size()-1 )
				{
					streamV.add(new FcpOutputStream(new ByteArrayOutputStream()));
				}
				FcpOutputStream ostream = (FcpOutputStream)streamV.get(i);
				sinkStream(ostream, fileInfo);
				pack = null;
			}
			else
			{
				if ( Env._dbg )	log.debug("Received packet of type "+pack.getType()+" while sinking files");
				loop = false;
			}
			++i;
		}

		if ( pack == null )
			pack = _transport.readPacket();

		// On exit status the client confirms and then waits briefly for one trailing packet.
		if ( pack.getType() == MsgType.SSH_SMSG_EXITSTATUS )
		{
			if ( Env._dbg )	log.debug("Received SSH_SMSG_EXITSTATUS, pack.toString() == '"+pack+"'");

			if ( Env._dbg )	log.debug("Sending SSH_CMSG_EXIT_CONFIRMATION");
			_transport.sendPacket(MsgType.SSH_CMSG_EXIT_CONFIRMATION, "scp exit confirmed");
			// wait for one trailing packet, but no longer than five times
			// the average latency (at least one second)
			int timeout  = (int)_transport.getLatency()*5;
			timeout = (timeout>1000) ? timeout : 1000;
			int interval = 100;
			pack = null;
			for ( int i1 = 0; i1 < timeout; i1 += interval )
			{
				if ( _transport.available() > 0 )
				{
					i1 = timeout;
					pack = _transport.readPacket();
				}
				
				try { Thread.sleep(interval); }
				catch ( Exception e ) { log.printStackTrace(e); }
			}
		}

		// The transport is closed whether or not a trailing packet came after the exit
		// confirmation, so the next copy connects anew.
		if ( pack != null )
		{
			if ( pack.getType() == MsgType.SSH_MSG_DISCONNECT )
			{
				if ( Env._dbg ) log.debug("Received SSH_MSG_DISCONNECT, closing connection...");
			}
			else
			if ( pack.getType() == MsgType.SSH_CMSG_EOF )
			{
				if ( Env._dbg ) log.debug("Received SSH_CMSG_EOF after copyFrom() operation");
			}
		}
		}
		catch ( Exception e )
		{
			try { _transport.close(); } catch ( Exception ignore ) {}
			try { _sock.close(); } catch ( Exception ignore ) {}
			throw e;
		}
		// Reached only on success; each copy ends with the transport closed.
		_transport.close();
	}

	/**
	 * Sends one file: header, acknowledgement, data, trailing zero, acknowledgement, updating the
	 * stream's status so the progress thread can follow.
	 */
	private void sourceStream(FcpInputStream istream)
		throws Exception
	{
		if ( Env._trace ) log.trace("In ScpSvc.sourceStream()");

		istream._status = CopyStatus.COPYING;

		int tsize = _transport.getOutputBufSize();
		if ( tsize < _outputBufSize )
		{
			if ( Env._dbg ) log.debug("Transport output buffer is smaller than ScpSvc's; adjusting...");
			_outputBufSize = tsize;
		}
		
		// The header is "C", the file mode, a space, the size, a space, the name and a newline.
		String fileInfo = new StringBuffer("C").append(istream._fileMode).append(" ").append(istream._size).append(" ").append(istream._name).append("\n").toString();
		if ( Env._dbg ) log.debug("Writing file info string: '"+fileInfo+"'");

		_transport.write(fileInfo);

		byte[] b = _transport.read();
		if ( !isZero(b) )
		{
			if ( Env._err ) log.error("Output from '"+fileInfo+"':\n{"+Ascii.str(b)+"}\n");
			throw new FcpSvcException("Non zero response to file info '"+fileInfo+"'");
		}

		byte[] buf = new byte[_outputBufSize];

		// A zero-length file skips the data loop, so only the trailing zero byte is sent.
		if ( istream._size == 0 )
			istream._status = CopyStatus.DONE;

		int totalIn = 0;
		while ( istream._status != CopyStatus.DONE )
		{
			int bytesIn = istream.read(buf);
			// Copies just the bytes read so that a short read does not send stale buffer contents.
			b = new byte[bytesIn];
			for ( int i = 0; i < bytesIn; ++i )
				b[i] = buf[i];

			_transport.write(b);
		}

		// The trailing zero ends this file's data; the remote scp must answer with a zero.
		_transport.write(zeroB);

		b = _transport.read();
		if ( !isZero(b) )
		{
			if ( Env._err ) log.error("Output from '"+fileInfo+"' after sourcing bytes:\n{"+Ascii.str(b)+"}\n");
			throw new FcpSvcException("Bad response to stream copy");
		}
	}

	/**
	 * Receives one file into ostream given its header text, acknowledging the header, the data and
	 * the end of file.
	 */
	private void sinkStream(FcpOutputStream ostream, String fileInfo)
		throws Exception
	{
		if ( Env._trace ) log.trace("In ScpSvc.sinkStream('"+fileInfo+"')");

		ostream._status = CopyStatus.COPYING;

		// check mtime and atime info
		if ( fileInfo.startsWith("T") )
		{
			if ( Env._dbg )	log.debug("mtime/atime info received");
			_transport.write(zeroB);

			fileInfo = new String(_transport.read());
			if ( Env._dbg )	log.debug("fileInfo received from device:\n{"+fileInfo+"}");
		}

		if ( !fileInfo.startsWith("C") )
			throw new FcpSvcException("Did not receive file info string, output:\n{"+fileInfo+"}\n");
		// For "C0644 1234 notes.txt\n" this gives mode "0644", size "1234" and name "notes.txt"; a
		// name containing spaces is kept whole after the second space.
		int sizeEnd = fileInfo.indexOf(" ", fileInfo.indexOf(" ")+1);
		String fileMode = fileInfo.substring(1, fileInfo.indexOf(" "));
		String sizeStr  = fileInfo.substring(fileInfo.indexOf(" ")+1, sizeEnd);
		String name = fileInfo.substring(sizeEnd+1).trim();

		if ( Env._dbg )	log.debug("fileMode == '"+fileMode+"'");
		if ( Env._dbg )	log.debug("sizeStr  == '"+sizeStr+"'");
		if ( Env._dbg )	log.debug("name     == '"+name+"'");

		// Rejecting empty, dot, dot-dot and any separator keeps the received name a single path
		// component.
		if ( name.length() == 0 || name.equals(".") || name.equals("..") ||
		     name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0 )
			throw new FcpSvcException("Invalid file name '"+name+"' received from remote end");

		ostream._fileMode = fileMode;
		// A non-numeric size throws here, and copyFrom's handler then closes the transport and
		// socket.
		ostream._size = Long.parseLong(sizeStr);
		ostream._name = name;

		_transport.write(zeroB);

		long totalIn = 0;
		boolean nullTerminated = false;
		// The loop ends only when the stream's status becomes DONE; this method never sets that
		// itself.
		while ( ostream._status != CopyStatus.DONE )
		{
			byte[] b = _transport.read();

			int bytesIn = b.length;
			totalIn += bytesIn;
			
			// The remote end follows the data with a zero byte that may come in the same read;
			// with size 1234 and 1235 bytes in total ending in 0, 1234 are written and
			// nullTerminated is set, while any other overrun throws.
			if ( totalIn > ostream._size )
			{
				// if the one extra byte is a trailing 0 write all but it;
				// otherwise throw exception
				if ( totalIn == ostream._size+1 && b[b.length-1] == 0 )
				{
					if ( Env._dbg ) log.debug("totalIn == ostream._size + 1, last byte is 0");
					ostream.write(b, 0, b.length-1);
					nullTerminated = true;
				}
				else
				{
					String s = 
						"Total bytes in larger than size specified by remote end:\n"+
						"  total bytes == "+totalIn+", specified == "+ostream._size;
					throw new FcpSvcException(s);
				}
			}
			else
				ostream.write(b);

			if ( Env._dbg ) log.debug("ostream.getCount() == "+ostream.getCount());
		}

		ostream.flush();

		// If the trailing zero did not arrive with the data it must come as its own read.
		if ( !nullTerminated )
		{
			byte[] b = _transport.read();
			if ( !isZero(b) )
				throw new FcpSvcException("Non zero response at end of file copy");
		}

		// The final acknowledgement lets the remote end send the next header or its exit status.
		_transport.write(zeroB);
	}

	/**
	 * True only for a one-element array holding zero; null, empty or longer arrays give false.
	 */
	boolean isZero(byte[] b)
	{
		if ( Env._ver ) log.verbose("In isZero(byte[])");

		boolean zero = true;

		if ( b == null )
		{
			if ( Env._dbg ) log.debug("b == null, not 0");
			zero = false;
		}
		else
		if ( b.length != 1 )
		{
			if ( Env._dbg ) log.debug("b.length == "+b.length+", result not 0");
			zero = false;
		}
		else
		if ( b[0] != 0 )
		{
			if ( Env._dbg ) log.debug("b[0] != (byte)0, result not 0");
			zero = false;
		}

		return zero;
	}

	/**
	 * Does nothing; each copy already closes its transport when it finishes.
	 */
	public void close()
	{
	}
}
