/*
 * Probes a host for reachable remote-login transports by opening TCP connections. probe reads an
 * SSH version banner on port 22, only when CmdSvc reports a K9 build, maps it to SSH1 and/or SSH2,
 * and then checks port 23 for telnet. Both checks use getSocket, which retries short connects
 * until a deadline, and getOutput, which reads until a newline or a trailing colon. The result is
 * a Protocol array, or null when nothing was found; main wraps probe for command-line use.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class Detect {
	/**
	 * Banner markers searched for as substrings; for SSH-1.99 the code adds both SSH1 and SSH2.
	 */
	public static final String _ssh20_str = "SSH-2.0";
	public static final String _ssh199_str = "SSH-1.99";
	public static final String _ssh15_str = "SSH-1.5";

	private static final int TIMEOUT = 4000;

	private static final String logName = "Detect";

	public static Protocol[] probe(InetAddress ip) throws IOException {
		if (Env._trace) {
			LogWrapper.trace(logName, "probe("+ip+")");
		}
		Vector protocols = new Vector();
			
		//Check for ssh first
		String verStr = null;
		// Any failure in the SSH check, including getSocket giving up, is caught here so that
		// telnet is still probed.
		try {
			//SSH is only probed when CmdSvc reports a K9 build
			if (CmdSvc.isK9()) {
				verStr = getSshVersionStr(ip, 22, TIMEOUT);

				//Check the SSH version string
				if (verStr != null) {
					if (verStr.indexOf(_ssh15_str) != -1)
						protocols.add(Protocol.SSH1);
					if (verStr.indexOf(_ssh199_str) != -1) {
						protocols.add(Protocol.SSH1);
						protocols.add(Protocol.SSH2);
					}
					if (verStr.indexOf(_ssh20_str) != -1)
						protocols.add(Protocol.SSH2);
				}
			}
		} catch (Exception ex) {
			if (Env._dbg) {
				LogWrapper.debug(logName, "SSH is not running on "+ip);
			}
		}
		// The telnet deadline grows from 4000 to 8000 ms when an SSH banner was read from port 22.
		int timeout = TIMEOUT;
		if (verStr != null) {
			timeout = 8000;
		}
		
		if (telnetAvailable(ip, 23, timeout)) {
			protocols.add(Protocol.TELNET);
		}
		
		//Compose protocols;
		int len = protocols.size();
		// Callers get null rather than an empty array when neither port answered.
		if (len == 0) {
			return null;
		}
		Protocol[] p = new Protocol[len];
		protocols.copyInto(p);
		return p;
	}
	

	/**
	 * Returns true only if a connection succeeds within the timeout and the first output can be
	 * read; the content of that output is only logged, never checked.
	 */
	public static boolean telnetAvailable(InetAddress ip, int port, int timeout)
			throws IOException {
		if (Env._trace) {
			LogWrapper.trace(logName, "telnetAvailable("+ip+":"+port+")");
		}
		Socket sock = null;	
		try{
			sock = getSocket(ip, port, timeout);
		} catch (IOException e){
			//no need to do anything, just keep going
			logException(e, "telnet is not available on "+ip);
		}
		if (sock == null) {
			if (Env._dbg) {
				LogWrapper.debug(logName, "Unable to create socket to "+ip);
			}
			return false;
		}

		//Socket creation successful, telnet is running
		if (Env._dbg) {
			LogWrapper.debug(logName, "telnet is running on "+ip);
		}

		try{
			sock.setSoTimeout(timeout);
		} catch (IOException e){
			//no need to do anything, just keep going
			logException(e, "telnet is not available on "+ip);
		}

		//Parse output
		String output = null;
		boolean ret = true;
		try{
			output = getOutput(sock);
		} catch (IOException e){
			logException(e, "telnet is not available on "+ip);
			ret = false;
		} catch (IndexOutOfBoundsException e) {
			logException(e, "telnet is not available on "+ip);
			ret = false;
		} finally{
			sock.close();
		}
		if (ret) {
			if (Env._dbg) {
				LogWrapper.debug(logName, "Output from telnet attempt:\n"+output);
			}
			return true;
		}
		return false;
	}
	

	
	/**
	 * Unlike telnetAvailable, a failed connect is rethrown to the caller, while a failed read only
	 * yields null after the socket is closed.
	 */
	public static String getSshVersionStr(InetAddress ip, int port, int timeout)
			throws IOException {
		if (Env._trace) {
			LogWrapper.trace(logName, "getSshVersionStr("+ip+":"+port+")" );
		}
		Socket sock = null;	
		try{
			sock = getSocket(ip, port, timeout);
		} catch (IOException e){
			logException(e, "SSH is not available on "+ip);
			throw e;
		}
		if (sock == null) {
			if (Env._dbg) {
				LogWrapper.debug(logName, "Unable to create socket to "+ip);
			}
			return null;
		}

		//Socket creation successful, ssh is running
		if (Env._dbg) {
			LogWrapper.debug(logName, "SSH is running on "+ip);
		}

		//Set timeout on result and read the version string
		String output = null;
		try{
			sock.setSoTimeout(timeout);
			output = getOutput(sock);
		} catch (IOException e){
			logException(e, "SSH is not available on "+ip);
		} catch (IndexOutOfBoundsException e) {
			logException(e, "SSH is not available on "+ip);
		} finally{
			sock.close();
		}

		return output;
	}

	
	//Generic static method to log exceptions
	private static void logException(Exception e, String logMsg) {
		if (Env._dbg) {
			LogWrapper.debug(logName, logMsg);
		}
		if (Env._ver) {
			LogWrapper.printStackTrace(logName, e);
		}	
	}
		


	

	private static Socket getSocket(InetAddress ip, int port, int timeout)
		throws IOException{

		//Get a socket address
		InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
		// A timeout below 1 means retrying without end. Example: with 4000 the deadline is 4 s
		// from now, and each attempt waits up to 500 ms, so several attempts fit before the
		// IOException.
		long tAbort = (timeout < 1) ? Long.MAX_VALUE :
			System.currentTimeMillis() + (long)timeout;

		while (true){
			try{
				Socket sock = new Socket();
				sock.connect(sockAddr, 500);
				return sock;
			} catch (IOException e){
				if (Env._dbg) {
					e.printStackTrace();
				}
			}
			if (System.currentTimeMillis() > tAbort){
				throw new IOException("Unable to create a socket to "+ip);
			}
		}
	}


	private static String getOutput(Socket sock)
		throws IOException, IndexOutOfBoundsException {
			
		if (Env._dbg) {
			LogWrapper.trace(logName, "getOutput("+sock+")");
		}

		InputStream istream = sock.getInputStream();
		ByteArrayOutputStream baostream = new ByteArrayOutputStream();

		byte[] buf = new byte[512];

		// Reads until the text ends with a newline or, ignoring trailing whitespace, with a colon.
		// At end of stream read returns -1, and write with a count of -1 throws
		// IndexOutOfBoundsException, which is rethrown.
		while (!baostream.toString().endsWith("\n") &&
			!baostream.toString().trim().endsWith(":")) {
			try{
				int count = istream.read(buf);
				baostream.write(buf, 0, count);		

			} catch (IOException e) {
				// A socket read timeout arrives as an IOException, which ends the loop and returns
				// whatever text was gathered so far.
				logException(e, "Reached the end of output");
				break;
			} catch (IndexOutOfBoundsException e) {
				logException(e, "No bytes read from the socket");
				throw e;
			}
		}
	

		//return as String;
		return baostream.toString();

	}

	/**
	 * Resolves the host name or address given as the first argument and prints each detected
	 * protocol.
	 */
	public static void main(String[] args) throws Exception {
		if (args == null || args.length < 1) {
			println("Usage: java com.cisco.nm.lib.cmdsvc.Detect "+
				"[hostname | IP address]");
			return;
		}

		InetAddress ip = InetAddress.getByName(args[0]);
		Protocol[] p = Detect.probe(ip);
		if (p == null) {
			println("No transport protocols running on "+ip);
			return;
		}
		println("Available protocols:");
		for (int i = 0; i < p.length; i++) {
			println(p[i]);
		}

	}

	public static void println(Object o) {
		System.out.println(o);
	}
}
