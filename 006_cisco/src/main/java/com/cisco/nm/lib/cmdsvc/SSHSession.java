package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;
import com.cisco.nm.lib.cmdsvc.ssh1.SSHException;
import com.cisco.nm.lib.cmdsvc.ssh1.SSHTransport;

import java.io.IOException;
import java.net.InetAddress;

 /**
  * Session over the SSH1 transport. Every I/O method is synchronized on the session, so a read,
  * write or close never interleaves with another.
  */
 public class SSHSession extends Session
 {
  private SSHTransport _transport;

  private static final int DEFAULT_PORT = 22;


 /*---------------------*
  | construct/destruct  |
  *---------------------*/
  private LogWrapper log = LogWrapper.instance(this);
  /**
   * Starts with a bare LF newline and the default SSH1 writer. connect may replace NL from the
   * platform.
   */
  public SSHSession()
  {
    if (Env._trace)
      log.trace("-*- Initializing new SSHSession");
    NL = "\n";
    _writer = Env._defaultSSH1Writer;
  }

  /**
   * Opens a socket with a device at a given port and pipes its input and output streams through
   * an SSH stream decoder.  Does some login work for the given device.
   * @param ip ip-address of device to connect to
   * @param port port over which to open a socket
   * @param username username to login with (if required)
   * @param password password to login with (if required)
   * @param platform instance of the platform object to use for login and setup
   */
  public synchronized void connect(InetAddress ip, int port, String username,
                                   String password, Platform platform)
  throws IOException, CmdSvcException
  {
    if (Env._trace)
      log.trace("SSHSession.connect()");
    if (platform == null && Env._err)
    {
      log.error("***platform == NULL in SSHSession.connect()");
    }

    // A port of zero or below falls back to 22.
    port = port > 0 ? port : DEFAULT_PORT;

    if (platform != null)
    {
      if (Env._dbg)
        log.debug("Setting newline from Platform implementation");
      // Passes 1 here where TelnetSession passes 0. A null answer keeps the LF set in the
      // constructor.
      String newLine = platform.getNewline(Protocol.SSH1_Val);
      if (newLine != null)
        NL = newLine;
    }

    _socket = createSocket(ip, port);
    // The read timeout is on the socket before the transport gets it, so reads made during the SSH
    // connect are already bounded by _soTimeout.
    _socket.setSoTimeout(_soTimeout);

    if (Env._dbg)
      log.debug("  calling new SSHTransport()");
    _transport = new SSHTransport();

    if (Env._dbg)
      log.debug("  calling SSHTransport.connect()");
    // Any failure from the transport connect, checked or not, reaches the caller as a
    // CmdSvcException wrapping the cause.
    try
    {
      _transport.connect(_socket, username, password);
    }
    catch (Exception e)
    {
      if (Env._dbg)
        log.printStackTrace(e);
      throw new CmdSvcException(e);
    }

    if (Env._dbg)
      log.debug("Calling Platform.preLogin()");
    // preLogin runs only after the transport has connected, so the platform can already talk
    // through this session.
    if (platform != null)
      platform.preLogin(this);
  }


  /**
   * Opens the shell and returns the output received when it opened.
   */
  public synchronized String requestShell()
  throws CmdSvcException
  {
    if (Env._trace)
      log.trace();
    try
    {                            //receives output from ssh shell open
      // This is the text the device sent when the shell opened. WebNSPlatform checks how it ends
      // to choose the first login step.
      String out = _transport.requestShell();
      return out;
    }
    catch (Exception E)
    {
      if (Env._err)
         log.printStackTrace(E);
      throw new CmdSvcException(E);
    }
  }

  public synchronized void close() throws CmdSvcException
  {
    // Only the exception text is kept in the rethrown CmdSvcException, not the cause.
    try
    {
      _transport.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new CmdSvcException( e.toString() );
    }
  }

  public synchronized int available() throws CmdSvcException
  {
    int avail = 0;
    try
    {
      // Zero means nothing is waiting. rawRead uses this to decide whether to keep reading.
      avail = _transport.available();
    }
    catch (IOException ioE)
    {
      log.printStackTrace(ioE);
      throw new CmdSvcException( ioE.toString() );
    }
    return avail;
  }

  /**
   * Reads from the SSH input stream - provides String-wrapped, byte
   * data directly from the device's input stream (no processing)
   * @return {@link String}
   */
  public synchronized String rawRead()
  throws IOException, CmdSvcException
  {
   String out = new String();
   try
   {
    if (Env._ver)
      log.verbose("Calling _transport.read()");
    // A null first read returns null at once, with nothing passed to rawLog.
    byte[] data = _transport.read();
    if (data == null)
      return null;
    // Bytes are decoded with the platform default charset and encoded back the same way for
    // rawLog.
    out = new String(data);
    // Appends further reads while data is still waiting, so one call returns everything buffered
    // as a single string.
    while (available() > 0)
    {
      out = out.concat( new String( _transport.read()));
    }
    if (Env._ver)
      log.verbose("Returned from _transport.read()");
   }
   catch (SSHException e)
   {
    if (Env._err)
      log.printStackTrace(e);
    throw new CmdSvcException(e);
   }
   rawLog(out.getBytes());
   return out;
  }

  /**
   * Writes a {@link String} directly to the device's output stream -- this writes {@link String}
   * data type directly the device's output stream (no processing)
   * @param cmd {@link String} to be written
   */
  public synchronized void rawWrite(String cmd)
  throws IOException, CmdSvcException
  {
    if (Env._ver)
      log.verbose("SSHSession.write( \"" + cmd + "\" )");
    try
    {
      _transport.write(cmd);
    }
    catch (SSHException e)
    {
      if (Env._err)
        log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  /**
   * Writes a byte[] directly to the device's output stream -- this writes byte[]
   * data type directly the device's output stream (no processing)
   * @param data byte[] to be written
   */
  public synchronized void rawWrite(byte[] data)
  throws IOException, CmdSvcException
  {
    if (Env._ver)
      log.verbose("SSHSession.write( \"" + StrUtil.toString(data) + "\" )");
    try
    {
      _transport.write(data);
    }
    catch (SSHException e)
    {
      if (Env._err)
       log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  /**
   * Writes a byte directly to the device's output stream -- this writes single a byte
   * data type directly the device's output stream (no processing)
   * @param b byte to be written
   */
  public synchronized void rawWrite(byte b)
  throws IOException, CmdSvcException
  {
    if (Env._ver)
      log.verbose("SSHSession.write( \"" + StrUtil.toString(b) + "\" )");
    try
    {
      _transport.write(b);
    }
    catch (SSHException e)
    {
      if (Env._err)
       log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  public static void println(Object o)
  {
    System.out.println(o);
  }

  /**
   * Manual test entry point. The Env flags are set after the constructor runs, so its trace line
   * is not logged.
   */
  public static void main(String[] args) throws Exception
  {
    if (args == null || args.length != 3)
    {
      println("Usage: java SSHSession <host> <username> <password>");
      return;
    }
    SSHSession ssh = new SSHSession();

    Env._dbg = true;
    Env._trace = true;
    Env._err = true;

    InetAddress ip = InetAddress.getByName(args[0]);
    ssh.connect(ip, DEFAULT_PORT, args[1], args[2], Platform.IOS);
    ssh.requestShell();
    ssh.tune();

    String out = ssh.send("sh version");
    println("ssh.send( 'sh version' ):\n{" + out + "}");
  }

 }
