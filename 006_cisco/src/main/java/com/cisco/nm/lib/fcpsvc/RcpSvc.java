package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provide a socket based interface to copy files to and from a remote host
 * using the BSD rcp protocol or by spawning rcp commands.
 */
public class RcpSvc implements FcpSvcIf {

    /**
     * Local user name used for authentication.
     */
    private String                      _localUser;

    /**
     * Remote user name used for authentication.
     */
    private String                      _remoteUser;

    /**
     * Remote host IP address
     */
    private InetAddress                 _remoteAddress;

    /**
     * Remote host port
     */
    private int                         _remotePort;

    /**
     * Connection timeout in ms.
     */
    private int                         _timeout;

    /**
     * Socket connection to remote host
     */
    private Socket                      _socket;

    /**
     * Connection input stream
     */
    private InputStream                 _in;

    /**
     * Connection output stream
     */
    private OutputStream                _out;

    /**
     * Buffer size
     */
    public int                          BUF_SIZE = 2048;

    /**
     * Acknowledgement byte exchanged with the remote host
     */
    private static final byte           OK = 0;

    /**
     * Guard the highest reserved port.
     */
    public static final int             IPPORT_RESERVED = 1023;

    /**
     * Use a privileged port for the socket
     */
    private boolean                     _privileged;

    /**
     * Spawn the rcp command using Runtime.exec()
     */
    private boolean                     _exec;

    /**
     * Path to the system rcp command.
     */
    private static final String         RCP_PATH = "/usr/bin/rcp";

    /**
     * MSI logging methods
     */
    private LogWrapper                  _log;

    /**
     * Contructor
     *
     * @param socket    Socket connection to a remote host to copy to or from
     * @param local     Local user name used for authentication
     * @param remote    Remote user name used for authentication
     */
    public RcpSvc(Socket socket, String local, String remote){
        _socket = socket;
        _remoteAddress = socket.getInetAddress();
        _remotePort = socket.getPort();
        _localUser = local;
        _remoteUser = remote;
        _privileged = false;
        _exec = false;
        _log = LogWrapper.instance(this);
    }

    /**
     * Contructor
     *
     * @param remoteAddress Remote host IP address.
     * @param remotePort    Remote host socket port.
     * @param local         Local user name used for authentication
     * @param remote        Remote user name used for authentication
     * @param timeout       Connection timeout in ms.
     * @param exec          Flag indication whether rcp command should be spawned.
     * @param nmsroot       Installation root directory used to look up cwrcp.
     */
    public RcpSvc(InetAddress remoteAddress, int remotePort, String local,
			      String remote, int timeout, boolean exec, String nmsroot) {
        _socket = null;
        _remoteAddress = remoteAddress;
        _remotePort = remotePort;
        _remoteUser = remote;
        _localUser = local;
        _timeout = timeout;
        _privileged = true;
        _exec = exec;
        _nmsroot = nmsroot;
        _log = LogWrapper.instance(this);
    }

    private String  _nmsroot;

    /**
     * Copy the files contained in the specified CopyToElem object to
     * the remote host.
     *
     * @param elem    <tt>CopyToElem</tt> object
     * @throws Exception 
     */
    synchronized public void copyTo(CopyToElem elem) throws Exception {
        if (_exec) {
            spawnRcp(elem._localPath,
                    _remoteUser + "@" + _remoteAddress.getHostAddress() +
                    ":" + elem._remotePath);
            return;
        }

        String authCmd = _localUser + '\0' + _remoteUser + '\0';
        String remoteCmd = "rcp -t ";

        if(Env._trace){
            _log.trace("In Rcp.copyTo().");
        }

        try {
        openConnection();

        //Write initial value to handshake properly.
        write((byte)0);

        remoteCmd += elem._remotePath;
        if(Env._dbg){
            _log.debug("Sending the command : " + remoteCmd);
        }
        write(authCmd + remoteCmd + '\0');
        expect(OK);
        expect(OK);
        int num_read;

        for(int i=0; i< elem.size(); i++){
            FcpInputStream in = elem.getStream(i);

            String metaData =
                "C" + in._fileMode + " " + in._size + " " + in._name + '\n';
            if(Env._dbg){
                _log.debug("Sending the file info : " + metaData);
            }
            write(metaData);
            expect(OK);
            
            byte []dataBuf = new byte[BUF_SIZE];
            num_read = 0;
            while(!in._status.equals(CopyStatus.DONE) && 
                  (num_read = in.read(dataBuf)) != -1) {
                if(Env._dbg){
                    _log.debug("Sending  " + num_read +
                                " bytes of file data to remote host");
                }
                write(dataBuf, 0, num_read);
            }
            write((byte)0);

            expect(OK);

            if(Env._dbg){
                _log.debug("Successfully copied to remote file "
                            + elem._remotePath);
            }
        }
        } finally {
            closeConnection();
        }
    }

    /**
     * Copy all of the files contained in the specified CopyToElem array
     * to the remote host.
     *
     * @param elems  CopyToElem objects
     * @throws Exception
     */
    public void copyTo(CopyToElem[] elems) throws Exception {
        for(int i=0;i<elems.length;i++){
            copyTo(elems[i]);
        }
    }

    /**
     * Copy the files contained in the specified CopyFromElem object from
     * the specified remote host.
     *
     * @param elem   <tt>CopyFromElem</tt>
     * @throws Exception
     */
    synchronized public void copyFrom(CopyFromElem elem) throws Exception {
        if (_exec) {
            spawnRcp( _remoteUser + "@" + _remoteAddress.getHostAddress() +
                    ":" + elem._remotePath, elem._localPath);
            return;
        }

        String authCmd = _localUser + '\0' + _remoteUser + '\0';
        String remoteCmd = "rcp -f ";

        if(Env._trace){
            _log.trace("In Rcp.copyFrom()");
        }

        if(elem.size() == 0){
            return;
        }

        try {
        openConnection();

        //Write initial value to handshake properly.
        write((byte)0);

        remoteCmd += elem._remotePath;
        if(Env._dbg){
            _log.debug("Sending the command : " + remoteCmd);
        }

        write(authCmd + remoteCmd + '\0');
        expect(OK);
        write((byte)0);

        for(int i=0;i<elem.size();i++){
            String file_info = readLine();
            StringTokenizer tokens = new StringTokenizer(file_info);

            if(Env._dbg) {
                _log.debug("Received file info : " + file_info);
            }

            if(!file_info.startsWith("C") || tokens.countTokens() < 3) {
                if(Env._dbg){
                    _log.debug("Aborting becase of improper file information.");
                }
                throw new Exception(file_info.substring(1));
            }
            else {
                String fstr = tokens.nextToken();
                String mode_str = fstr.substring(1);
                String size_str = tokens.nextToken();
                String fname = tokens.nextToken("\n").substring(1);
                long size = Long.parseLong(size_str);

                int numRead = 0;

                FcpOutputStream out = elem.getStream(i);
                out._size = size;
                out._fileMode = mode_str;
                out._name = fname;
                out._status = (size == 0) ? CopyStatus.DONE : out._status;

                byte []dataBuf = new byte[BUF_SIZE];

                write((byte)0);

                while(out._status != CopyStatus.DONE) {
                    long bytesToRead;
                    if( (bytesToRead = (out._size - out._count)) > BUF_SIZE) {
                            bytesToRead = BUF_SIZE;
                    }
     
                    numRead = read(dataBuf, 0, (int)bytesToRead);

                    if(Env._dbg){
                        _log.debug("Received " + numRead +
                                    " bytes of file data from remote host.");
                    }
                    out.write(dataBuf, 0, numRead);
                }


                out.flush();
                expect(OK);
                write((byte)0);

                if(Env._dbg) {
                    _log.debug("Successfully copied from remote file " + fname);
                }
             }
        }
        } finally {
            closeConnection();
        }
    }

    /**
     * Execute cwrcp from the installation root if present, otherwise the
     * rcp command found at RCP_PATH.
     * @throws Exception
     */
    synchronized private void spawnRcp(String srcFile, String destFile)
        throws Exception {
        Runtime r = Runtime.getRuntime();
        String cmd[] = null;
        Process p = null;
        InputStreamReader err = null;
        StringBuffer errBuf = new StringBuffer();
        char ec[] = new char[8192];

        if (srcFile == null) {
            throw new Exception("Source filename is null.");
        }

        if (destFile == null) {
            throw new Exception("Destination filename is null.");
        }

        /*
         * Check to see if the cwrcp replacement exists
         */
        if (_nmsroot != null) {
            File	cwRcp = null;
            char	fileSep = File.separatorChar;
            String	rcpCmd = _nmsroot + fileSep + "bin" + fileSep + "cwrcp";
            
            cwRcp = new File(rcpCmd);
            if (cwRcp.isFile()) {
                if (Env._dbg) {
                    _log.debug("spawnRcp(): " + rcpCmd + " exists");
                }
                cmd = new String[] {
                    rcpCmd,
                    "-l",
                     _localUser,
                    "-t",
                     String.valueOf(_timeout/1000), /* Timeout is in seconds */
                    srcFile,
                    destFile
                };
            }
        }

        if (cmd == null) {
            if (Env._dbg) {
                _log.debug("spawnRcp(): Using " + RCP_PATH + " for rcp");
            }
            cmd = new String[] { RCP_PATH, srcFile, destFile };
        }

        if (Env._dbg) {
            StringBuffer cmdStr = new StringBuffer();
            for (int i = 0; i < cmd.length; i++) {
                cmdStr.append(cmd[i]);
                if (i < cmd.length-1) cmdStr.append(" ");
            }
            _log.debug("spawnRcp(): Executing \"" + cmdStr.toString() + "\"");
        }

        p = r.exec(cmd);
        try {
        err = new InputStreamReader(p.getErrorStream());

        while (true) {
            int elen = 0;
            try {
                p.exitValue();
            } catch (Exception e) {
                if (err.ready()) {
                    elen = err.read(ec, 0, ec.length);
                    if (elen != -1) {
                        if (elen > 0) {
                            errBuf.append(new String(ec, 0, elen));
                        }
                    } else {
                        break;
                    }
                }
                continue;
            }
            break;
        }
        int exitValue;
        if (p != null) {
            exitValue = p.waitFor();
        } else {
            exitValue = 0;
        }

        if (Env._dbg) {
            _log.debug("spawnRcp(): exitValue is "+exitValue);
        }

        if(exitValue != 0) {
            if (errBuf.length() > 0) {
                throw new Exception(errBuf.toString());
            } else {
                throw new Exception("RCP operation failed.");
            }
        }
        } finally {
            closeProcessStreams(p);
        }
    }

    /**
     * Close the standard streams of a spawned process.
     */
    private static void closeProcessStreams(Process p) {
        try { p.getInputStream().close(); } catch (IOException e) {}
        try { p.getOutputStream().close(); } catch (IOException e) {}
        try { p.getErrorStream().close(); } catch (IOException e) {}
    }

    /**
     * Copy all the files pecified in the CopyFromElem array from the
     * remote host.
     *
     * @param elems  CopyFromElem objects
     * @throws Exception
     */
    public void copyFrom(CopyFromElem[] elems) throws Exception {
        for(int i=0;i<elems.length;i++){
            copyFrom(elems[i]);
        }
    }

    /**
     * Open a privileged port connection to a server
     *
     * @exception IOException if a connection could not be made.
     */
    private Socket openPrivilegedSocket() throws IOException {
        Vector addrs = null;
        Vector tmpaddrs = new Vector();
        Socket s = null;
        IOException rex = null;

        Enumeration e = NetworkInterface.getNetworkInterfaces();

        /*
         * Build a vector of all network addresses on the system, the
         * loopback ones alone for a loopback remote host.
         */
        while (e.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface)e.nextElement();
            Enumeration ie = ni.getInetAddresses();
            while (ie.hasMoreElements()) {
                InetAddress addr = (InetAddress)ie.nextElement();
                if (addr instanceof Inet4Address &&
                    !addr.getHostAddress().equals("0.0.0.0") &&
                    addr.isLoopbackAddress() == _remoteAddress.isLoopbackAddress() &&
                    !addr.isMulticastAddress()) {
                    if (Env._dbg) {
                        _log.debug("openPrivilegedSocket(): Adding " +
                                   addr.getHostAddress() + " to tmpaddrs");
                    }
                    tmpaddrs.add(addr);
                }
            }
        }

        /*
         * If there're 0 or more than 1 addresses, we need to find which
         * address is currently connected to the remote host.
         */
        if (tmpaddrs.size() == 0 || tmpaddrs.size() > 1) {
            try {
                InetAddress   laddr = null;

                /* 
                 * Quick and easy way to get the
                 * local address associated to the
                 * connection used to get to a remote host.
                 */
                Socket telnet = new Socket(_remoteAddress, 23);
                laddr = telnet.getLocalAddress();
                if (Env._dbg) {
                    _log.debug("openPrivilegedSocket(): "+
                               "Found local address " +
                               laddr.getHostAddress() +
                               " via telnet");
                }
                addrs = new Vector();
                addrs.add(laddr);
                telnet.close();
            } catch (IOException ioe) {
                try {
                    InetAddress   laddr = null;
                    Socket ssh = new Socket(_remoteAddress, 22);
                    laddr = ssh.getLocalAddress();
                    if (Env._dbg) {
                        _log.debug("openPrivilegedSocket(): "+
                                   "Found local address " +
                                   laddr.getHostAddress() +
                                   " via ssh");
                    }
                    addrs = new Vector();
                    addrs.add(laddr);
                    ssh.close();
                } catch (IOException ioe1) {
                    addrs = tmpaddrs;
                }
            }
        } else {
            addrs = tmpaddrs;
        }

        Enumeration e1 = addrs.elements();
        
        while (e1.hasMoreElements()) {
            InetAddress addr = (InetAddress)e1.nextElement();
            
            /*
             * Try the reserved local ports, counting down from
             * IPPORT_RESERVED until one can be bound.
             */
            int lport = IPPORT_RESERVED;
            
             while (lport > 0) {
                 try {
                     if (Env._dbg) {
                         _log.debug("openPrivilegedSocket(): " +
                                "Attempting a connection to " +
                                _remoteAddress +
                                " on port " + _remotePort +
                                " from " + addr.getHostAddress() +
                                " on " + lport);
                     }
                     s = new Socket(_remoteAddress, _remotePort, addr, lport);
                     s.setSoTimeout(_timeout);
                     return(s);
                 } catch (BindException be) {
                     if (Env._dbg) {
                         _log.debug("openPrivilegedSocket(): " +
                                    "Connection failed: " + be.getMessage());
                     }
                     lport--;
                 } catch (IOException ioe) {
                     if (Env._dbg) {
                         _log.debug("openPrivilegedSocket(): " +
                                    "Connection failed: " + ioe.getMessage());
                     }
                     throw ioe;
                 }
             }
        }
        rex = new IOException("Connection failed: " +
                              "No free privileged ports available");
        throw rex;
    }

    /**
     * Close the connection; does nothing.
     */
    public void close() {
    }

    /**
     * Initiate the connection.
     *
     * @throws IOException
     */
    private void openConnection() throws IOException {

        if(_socket == null && !_privileged && !_exec) {
            _socket = new Socket(_remoteAddress, _remotePort);
        }

        if(_privileged && !_exec) {
	    _socket = openPrivilegedSocket();
        }
        _in = _socket.getInputStream();
        _out = _socket.getOutputStream();
    }

    /**
     * Close the connection
     */
    private void closeConnection() {
        try {
            if(_socket != null) _socket.close();
        }
        catch(IOException exception) {}

        try {
            if(_in != null) _in.close();
        }
        catch(IOException exception) {}

        try {
            if(_out != null) _out.close();
        }
        catch(IOException exception) {}

        _socket = null;
        _in = null;
        _out = null;
    }

    /**
     * Return a byte read from the input stream.
     */
    private int read() throws IOException {
        return _in.read();
    }

    /**
     * Read data from the input stream into the byte array.
     *
     * @param data  byte array into which data is read
     * @return the number of bytes read
     */
    private int read(byte[] data) throws IOException {
        return _in.read(data);
    }

    /**
     * Read data from the input stream into the byte array.
     *
     * @param data  byte array into which data is read
     * @param off   the start offset of the data
     * @param len   the maximum number of bytes to read
     * @return the number of bytes read
     */
    private int read(byte[] data, int off, int len) throws IOException {
        return _in.read(data, off, len);
    }

    /**
     * Read a line from the input stream.
     *
     * @return the line read from the input stream
     */
    private String readLine() throws IOException {
        return new BufferedReader(new InputStreamReader(_in), 1).readLine();
    }

    /**
     * Read a byte from the input stream and check its value.
     *
     * @param data value of the expected byte
     * @throws Exception
     */
    private void expect(byte data) throws Exception {
        int recv = _in.read();

        if(recv == (int)data) {
            return;
        }
        else if(recv == -1) {
            throw new Exception("Connection closed by remote host.");
        }

        String str = readLine();
        throw new Exception("Error Message : " + str);
    }

    /**
     * Write a string to the output stream.
     */
    private void write(String str) throws IOException {
        write(str.getBytes());
    }

    /**
     * Write a byte array to the output stream.
     */
    private void write(byte[] data) throws IOException {
        _out.write(data);
        _out.flush();
    }

    /**
     * Write the specified portion of the byte array to the output stream.
     *
     * @param data   byte array to get data from
     * @param off    the start offset in the data
     * @param len    the maximum number of bytes to write
     */
    private void write(byte[] data, int off, int len) throws IOException {
        _out.write(data, off, len);
        _out.flush();
    }

    /**
     * Write a single byte to the output stream.
     */
    private void write(byte data) throws IOException {
        _out.write(data);
        _out.flush();
    }

    /**
     * Print debugging info to stdout.
     */
    private void debug(String msg) {
        System.out.println(msg);
    }

    /**
     * Print usage text.
     */
    static private void usage() {
        System.err.println("usage: java RcpSvc [-l <local user>] " +
		       "[-t <timeout>] srcFile destFile");
    }

    /**
     * Main.
     */
    static public void main(String argv[]) {
        int                     timeout = 10000;
        RcpSvc                  rcpSvc = null;
        String                  localUser = System.getProperty("user.name");
        String                  username = null;
        String                  remoteFile = null;
        String                  remoteElem = null;
        String                  remoteHost = null;
        String                  srcFile = null;
        String                  destFile = null;
        InetAddress             remoteAddr = null;
        boolean                 srcRemote = false;

	if (argv.length < 2) {
            usage();
            System.exit(1);
        }

        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-l")) {
                if (argv.length > i+1) {
                    localUser = argv[i+1];
                    i++;
                } else {
                    usage();
                    System.exit(1);
                }
            }
            if (argv[i].equals("-t")) {
                if (argv.length > i+1) {
                    try {
                        timeout = Integer.parseInt(argv[i+1])*1000;
                        if (timeout < 1000) {
                            timeout = 1000;
                        }
                    } catch (NumberFormatException nfe) {
                        timeout = 10000;
                    }
                    i++;
                } else {
                    usage();
                    System.exit(1);
                }
            }
            if (i < argv.length-1) {
                srcFile = argv[i];
            } else {
                if (destFile == null) {
                    destFile = argv[i];
                } else {
                    usage();
                    System.exit(1);
                }
            }
        }

        if (srcFile == null || destFile == null) {
            usage();
            System.exit(1);
        }

        if (srcFile.indexOf("@") != -1) {
            remoteElem = srcFile;
            srcRemote = true;
        } else {
            remoteElem = destFile;
            srcRemote = false;
        }

        try {
            username = remoteElem.substring(0, remoteElem.indexOf("@"));
            remoteHost = remoteElem.substring(remoteElem.indexOf("@")+1,
					      remoteElem.indexOf(":"));
            remoteFile = remoteElem.substring(remoteElem.indexOf(":")+1);
        } catch (IndexOutOfBoundsException ioobe) {
            usage();
            System.exit(1);
        }

        try {
            remoteAddr = InetAddress.getByName(remoteHost);
        } catch (UnknownHostException uhe) {
            System.err.println("cwrcp: Unknown host: " + remoteHost);
            System.exit(1);
        }

        rcpSvc = new RcpSvc(remoteAddr, 514, localUser, username, timeout,
			    false, null);
        try {
            if (srcRemote) {
                FcpOutputStream out = new FcpOutputStream(new File(destFile));
                rcpSvc.copyFrom(new CopyFromElem(out, remoteFile));
            } else {
                FcpInputStream in = new FcpInputStream(new File(srcFile));
                rcpSvc.copyTo(new CopyToElem(in, remoteFile));
            }
        } catch (Exception e) {
            System.err.println("cwrcp: Copy failed: " + e.getMessage());
            System.exit(1);
        }

        System.exit(0);
    }
}
