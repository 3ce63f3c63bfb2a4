package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 *  Detect if a telnet server is running on a host and port.
 *
 *  See Env for the following options:
 *      Verbose Mode:    Env._ver
 *      Debugging Mode:  Env._dbg
 *      Trace Mode:      Env._trace
 *      Error Mode:      Env._err
*/


public class Detect
{
    static final String NL  = "\r\n";
    /**
     * Connect timeout in milliseconds for the probe. It is public and static, so changing it
     * affects every Detect in the process.
     */
    public static int SOCKET_WAIT = 2000;
    public static int LOGIN_WAIT = 4000;
    LogWrapper log = LogWrapper.instance(this);

    //	Constructor
    public Detect()
    {
    }

    /**
     * Test to see if a host has a telnet server
     * @param host Hostname or IP address of target host
     * @param port The port number to Telnet
     * @return true if Telnet is available on the host
     * @exception UnknownHostException If the address is unknown to the local machine
     * @exception IOException If command failed to run successfully on the server
     */

    public boolean serverAvailable(String host, int port ) throws UnknownHostException, IOException
    {
        if (Env._trace)
        {
            log.trace("telnet.Detect.serverAvailable()");
        }
        InetAddress ip;
        if (Env._dbg)
        {
            log.debug("Getting InetAddress");
        }
        // The literal name "localhost" goes through getLocalHost(), which returns this machine's
        // own host address, not whatever the name would resolve to. The match is case-sensitive,
        // and a null host throws NullPointerException.
        if (host.equals("localhost"))
            ip    = InetAddress.getLocalHost();
        else
            ip    = InetAddress.getByName(host);
        // A name that cannot be resolved has already thrown UnknownHostException, so no connect is
        // attempted.
        return serverAvailable(ip, port);
    }

    /**
     * Test to see if a host has a telnet server
     * @param host Hostname or IP address of target host
     * @return true if Telnet is available on the host
     * @exception UnknownHostException If the address is unknown to the local machine
     * @exception IOException If command failed to run successfully on the server
     */
    public boolean serverAvailable(String host) throws UnknownHostException, IOException
    {
        // Port 23 is the standard telnet port.
        return serverAvailable(host, 23);
    }

    /**
     * Test to see if a host has a telnet server
     * @param ip Address of target host
     * @param port The port number to Telnet
     * @return true if Telnet is available on the host
     * @exception IOException If command failed to run successfully on the server
     */

    public boolean serverAvailable(InetAddress ip, int port) throws IOException
    {
        // Only a completed TCP connect is tested and no telnet bytes are exchanged, so any
        // listener on the port counts as available. A timeout or a refused connection yields
        // false; any other IOException reaches the caller.
        Socket sock = null;
        try {
            sock = getSocket(ip, port);
        } catch (SocketTimeoutException e) {
            if (Env._dbg)
            {
                log.debug("telnet server is not available on the remote host");
            }
            return false;
        } catch (ConnectException e) {
            if (Env._dbg)
            {
                log.debug(e);
            }
            return false;
        }
        if (sock == null) {
            if (Env._dbg)
            {
                log.debug("Unable to create socket to remote host");
            }
            return false;
        }

        if (Env._dbg)
        {
            log.debug("telnet is running on the remote host");
        }
        // The probe socket is closed at once and is never handed to the caller.
        sock.close();
        return true;
    }

    /**
     * Test to see if a host has a telnet server on port 23
     * @param ip Address of target host
     * @return true if Telnet is available on the host
     * @exception IOException If command failed to run successfully on the server
     */
    public boolean serverAvailable(InetAddress ip) throws IOException
    {
        return serverAvailable(ip, 23);
    }

    /**
        Gets a socket connection to a host.
    */
    private Socket getSocket(InetAddress ip, int port) throws SocketTimeoutException, ConnectException, IOException
    {
        if (Env._trace)
        {
            log.trace("In getSocket() ");
        }
        InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
        Socket sock = new Socket();
        // Blocks for up to SOCKET_WAIT ms. A silent host raises SocketTimeoutException and a
        // refused port raises ConnectException.
        sock.connect(sockAddr, SOCKET_WAIT);
        return sock;
    }

    /**
     *  test method for TelnetTest class.
     */
    public static void main(String args[]) throws Exception
    {
        String host;

        if (args == null || args.length == 0)
        {
            println("Usage: java TelnetTest [host]");
            return;
        }
        host     = args[0];
        int port = 23;
        // The Env flags are static, so this turns on debug, trace and error logging for the whole
        // process.
        Env._dbg = true;
        Env._trace = true;
        Env._err   = true;
        Detect d = new Detect();
        if (d.serverAvailable(host, port))
            println("SUCCESS!!!  The telnet server is available at host '" + host + "'");
        else {
            println("FAILURE!!!  Unable to login via telnet to the host '" + host + "'");
            // A non-zero exit status lets a calling script detect that no server was reachable.
            System.exit(-1);
        }
    }
    public static void print(Object o)
    {
        System.out.print(o);
    }

    public static void println(Object o)
    {
        System.out.println(o);
    }

    public static void println()
    {
        System.out.println();
    }

    public static void printerr(Object o)
    {
        System.err.println(o);
    }
}
