package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.lib.cmdsvc.ssh1.Detect;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates the file copy session for a protocol name: "scp1" (scp over SSH1), "scp2" (scp over
 * SSH2), "scp" (either, by the server's version) or "rcp".
 */
public class FcpSvcFactory
{
	/**
	 * Create a file copy session over a connected socket.
	 * @param sock socket connected to the remote host's SSH or rsh port.
	 * @param user remote user name; for rcp the local user is this process's user.
	 * @param pw the user's password (not used by rcp).
	 * @param protocol "scp", "scp1", "scp2" or "rcp", in any case.
	 * @return the session.
	 * @throws FcpSvcException for an unknown protocol name, or when "scp" finds no SSH version.
	 */
	public static FcpSvcIf createSession(Socket sock, String user, String pw, String protocol)
			throws FcpSvcException, IOException
	{
		if ("scp".equalsIgnoreCase(protocol)) {
			// The version is read on a connection of its own, so that the session still gets the
			// server's version line on sock.
			Socket probe = new Socket(sock.getInetAddress(), sock.getPort());
			String version;
			try {
				version = Detect.getVersionStr(probe);
			} finally {
				probe.close();
			}
			if (version == null)
				throw (new FcpSvcException("No SSH version found on " + sock.getInetAddress().getHostAddress() + ":" + sock.getPort()));
			// SSH-1.99 speaks both; SSH2 is preferred.
			protocol = Detect.SSHv15.equals(version) ? "scp1" : "scp2";
		}
		if ("scp1".equalsIgnoreCase(protocol))
			return (new ScpSvc(sock, user, pw));
		if ("scp2".equalsIgnoreCase(protocol))
			return (new Scp2Svc(sock, user, pw));
		if ("rcp".equalsIgnoreCase(protocol))
			return (new RcpSvc(sock, System.getProperty("user.name"), user));
		throw (new FcpSvcException("Unknown file copy protocol '" + protocol + "'"));
	}
}
