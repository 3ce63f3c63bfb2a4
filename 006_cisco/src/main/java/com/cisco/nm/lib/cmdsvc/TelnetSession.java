/*
 * Runs a CLI session to a device over Telnet. connect picks the line ending from the platform,
 * opens a socket with the session read timeout, and builds a TelnetTransport using the platform's
 * login prompts and the session's timeouts. The transport performs the login and calls back into
 * the platform's preLogin along the way; a successful connect ends with tune(). rawRead drains
 * every chunk the transport reports as pending into one string and logs it raw. The writes, close
 * and available wrap transport failures in CmdSvcException.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;
import com.cisco.nm.lib.cmdsvc.telnet.PreLoginIf;
import com.cisco.nm.lib.cmdsvc.telnet.TelnetException;
import com.cisco.nm.lib.cmdsvc.telnet.TelnetTransport;

import java.io.IOException;
import java.net.InetAddress;

 public class TelnetSession extends Session
 {
  private TelnetTransport _transport;

  private static final int DEFAULT_PORT = 23;

  private LogWrapper log = LogWrapper.instance(this);

 /*---------------------*
  | construct/destruct  |
  *---------------------*/
  public TelnetSession()
  {
    if (Env._trace)
      log.trace("Initializing new TelnetSession");
    // CRLF is the default; connect replaces it when the platform supplies a Telnet newline.
    NL = "\r\n";
    _writer = Env._defaultTelnetWriter;
  }


 /*-----------------------*
  | accessor/modifiers    |
  *-----------------------*/
  public synchronized void connect(InetAddress ip, int port, String username,
                                   String password, Platform platform)
    throws IOException, CmdSvcException
  {

    if (Env._trace)
      log.trace("TelnetSession.connect()");

    // A null platform is only logged. The connection still proceeds with the default newline and
    // no prompt lists, and preLogin is skipped.
    if (platform == null)
    {
      if (Env._err)
        log.error("platform == NULL in TelnetSession.connect()");
    }
    else
    {
      if (Env._dbg)
        log.debug( "Setting newline from Platform implementation" );
      String newLine = platform.getNewline( Protocol.TELNET_Val );
      if (newLine != null)
        NL = newLine;
    }

    // A zero or negative port falls back to the standard Telnet port 23.
    port = port > 0 ? port : DEFAULT_PORT;

    if (Env._dbg)
      log.debug("creating a new Socket( ip==" + ip + ",port==" + port + " )" +
                    ",timeout==" + _soTimeout);
    _socket = createSocket(ip, port);
    _socket.setSoTimeout(_soTimeout);

    if (Env._dbg)
      log.debug("creating new TelnetTransport()");

    _transport = new TelnetTransport();

    if (platform != null)
    {
      // These prompt lists are what the transport matches against device output to know when to
      // send the username and the password.
      _transport._userPrompts = platform._userPrompts;
      _transport._passPrompts = platform._passPrompts;
    }

    // The initial transport timeout is passed on only if a timeout was explicitly set on the
    // session; otherwise the transport keeps its own default.
    if (_isTimeoutSet == true)
    {
      if (Env._dbg == true)
        log.debug("Setting initial timeout to " + _soTimeout );
      _transport.setInitialTransportTimeout( _soTimeout );
    }

	// forcing a static timeout
    _transport.setForceTimeout( _forceTimeout );

    if (Env._dbg)
      log.debug("Calling TelnetTransport.connect()");

    try
    {
      // The callback lets the transport run the platform's preLogin at its own point during login.
      // TelnetSession.this passes the session, not the anonymous callback object.
      _transport.connect(_socket, username, password, new PreLoginIf(){
          public void handle() throws Exception
          {
            if (Env._dbg)
              log.debug("Calling Platform.preLogin()");
            if (platform != null)
              platform.preLogin(TelnetSession.this);
          }
        });
    }
    catch (Exception e)
    {
      if (Env._dbg)
        log.debug("Caught Exception from TelnetTransport.connect():" + e);
      if (Env._dbg)
        log.printStackTrace(e);
      // On any login failure the socket is closed before rethrowing. A failure while closing is
      // only logged, so the login error is the one that reaches the caller, as text only.
      try
      {
        _socket.close();
      }
      catch (IOException closeE)
      {
        if (Env._dbg)
          log.debug("Exception closing socket: " + closeE);
      }
      throw new CmdSvcException( e.toString() );
    }

    tune();
  }


 /*------------------*
  | transport layer   |
  *------------------*/
  public synchronized String rawRead() throws IOException, CmdSvcException {
    if (Env._ver)
      log.verbose("In TelnetSession.rawRead()");
    String out;
    try
    {
      if (Env._ver)
        log.verbose("Calling _transport.read()");
      out = _transport.read();
      // Reads continue while the transport still reports pending data. For example, chunks "abc"
      // then "def", with available dropping to 0 after the second, give "abcdef".
      while (available() > 0) {
       out = out + _transport.read();
      }
      if (Env._ver)
        log.verbose("Returned from _transport.read()");
    }
    catch (TelnetException e)
    {
      throw new CmdSvcException(e);
    }
    rawLog(out.getBytes());
    return out;
  }

  public synchronized void rawWrite(String cmd) throws IOException, CmdSvcException
  {
    if (Env._ver)
      log.verbose("TelnetSession.write( \"" + cmd + "\" )");
    try
    {
      _transport.write(cmd);
    }
    catch (TelnetException e)
    {
      if (Env._err)
        log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  public synchronized void rawWrite(byte[] data) throws IOException, CmdSvcException
  {
    if (Env._ver)
      log.verbose("TelnetSession.write( \"" + StrUtil.toString(data) + "\" )");
    try
    {
      _transport.write(data);
    }
    catch (TelnetException e)
    {
      if (Env._err)
        log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  public synchronized void rawWrite(byte b) throws IOException, CmdSvcException
  {
    if (Env._ver)
     log.verbose("TelnetSession.write( (byte)" + b + " )");
    try
    {
      _transport.write(b);
    }
    catch (TelnetException e)
    {
      if (Env._err)
       log.printStackTrace(e);
      throw new CmdSvcException(e);
    }
  }

  public synchronized void close() throws CmdSvcException
  {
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
      avail = _transport.available();
    }
    catch (IOException ioE)
    {
      log.printStackTrace(ioE);
      throw new CmdSvcException( ioE.toString() );
    }
    return avail;
  }


 /*----------*
  | tests     |
  *----------*/
  public static void println(Object o)
  {
    System.out.println(o);
  }

  /**
   * A command-line check: it connects on port 23 with the named platform, sends one command and
   * prints the reply. "localhost" is resolved through getLocalHost.
   */
  public static void main(String[] args) throws Exception
  {
    if (args == null || args.length != 5)
    {
      println("Usage: java Test <host> <platform> <username> <password> <\"command string\">");
      return;
    }

    String host = args[0];
    String platform = args[1];
    String username = args[2];
    String password = args[3];
    String cmd      = args[4];

    InetAddress ip;

    if (host.equals("localhost"))
      ip = InetAddress.getLocalHost();
    else
      ip = InetAddress.getByName(host);

    TelnetSession ts = new TelnetSession();

    Env._dbg = true;
    Env._trace = true;
    Env._err = true;

    ts.connect(ip, DEFAULT_PORT, username, password, Platform.getPlatform(platform));

    String out = ts.send(cmd);
    println("ts.send( '" + cmd + "' ):\n{" + out + "}");
  }

}
