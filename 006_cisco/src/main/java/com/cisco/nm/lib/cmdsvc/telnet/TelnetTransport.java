/*
 * Runs a client telnet session over a TCP socket. connect opens or adopts a socket, wraps its
 * streams, runs an optional pre-login hook, runs the login state machine, asks for ECHO and SGA
 * options, drains pending input, measures round-trip latency and clears leftover data. read()
 * strips IAC command sequences out of the incoming bytes, passes option negotiation and
 * subnegotiation to OptHandler, and returns only the plain data. The write overloads send and
 * flush at once. connect must run before read, write or available; close nulls the streams and the
 * socket.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 *
 * Handles telnet communication over a TCP/IP socket connection.
 *
 */
public class TelnetTransport 
{
    Socket _socket;
    InputStream _in;
    OutputStream _out;
  
    /**
     * CRLF line ending, sent alone by echoTime to get a reply from the remote end.
     */
    final static String NL = "\r\n";
    
    public static String TERM_TYPE = "dumb";
    
    public String [] _userPrompts = {"Username: ","username: ","Username:", "username:",
    					"Login: ","login: ", "Login:",  "login:" };
    
    public String [] _passPrompts = {"Password: ","password: ", "Password:","password:",
									"Passwd: ", "passwd: ", "Passwd:", "passwd:" };
   
    String _prompt;
	
    /*
     * _latency is a measure of how long it takes for responses to be
     * received, in ms.  It is measured after login; until then it
     * defaults to 150.
     */
	long _latency = 150;
	
	/*
	 * Maintains the telnet options negotiated on this connection.
	 */
	OptHandler _optHandler;
	
    LogWrapper log = LogWrapper.instance( this );

   
    /**
     * Read timeout in ms that connect(InetAddress, ...) sets on the socket it opens; it is cast to
     * int there.
     */
    public static long DEFAULT_SO_TIMEOUT = 30000;

	/*
	 * Timeout used for the initial login.
	 * 
	 * This value can be changed by a caller on the fly by calling
	 * setInitialTransportTimeout.
	 */
    public static int LOGIN_TIMEOUT = 2000;
    
    /*
     * Passed on to the login data used by the login state machine.
     */
    boolean _forceTimeout = false;
    
    
    /**
     * Created on the first login and reused by later logins on the same instance.
     */
    LoginStateMachine _loginStateMachine = null;
    
    /**
     * Copied from Env._ver when the object is built, so changing Env._ver later does not change
     * this instance's verbose logging.
     */
    boolean  VER = Env._ver;
    
    /**
     * Needs _socket to be set by connect first. A SocketException is logged and rethrown as
     * TelnetException.
     */
    public synchronized void setSoTimeout(int millis) throws TelnetException 
    {
        try 
    {
    	_socket.setSoTimeout(millis);
	}
    
    catch(SocketException sE)
    {
    	log.printStackTrace(sE);
    	throw new TelnetException(sE.toString());
    }
    }
 
    public synchronized int getSoTimeout() throws TelnetException 
    {
		try 
		{
			return _socket.getSoTimeout();
		} 
		
		catch(SocketException sE)
		{
	    	log.printStackTrace(sE);
	    	throw new TelnetException(sE.toString());
		}    
    }    
    			
    /*
     * Sets the length of time to wait before timing out initial logins.
     */
    public void setInitialTransportTimeout(int ms)
    {
    	// LOGIN_TIMEOUT is static, so the new value applies to the next login of every instance,
    	// not only this one.
    	LOGIN_TIMEOUT = ms;
    }    
    
    /*
     * Sets the force-timeout flag that is passed to the login state machine.
     */
    public void setForceTimeout(boolean forceTimeout)
    {
    	_forceTimeout = forceTimeout;
    }

    public synchronized void connect(InetAddress ip, int port, String username, String password)
	throws TelnetException, IOException, SocketException {
	Socket sock = null;

	sock = new Socket(ip, port);
	sock.setSoTimeout( (int)DEFAULT_SO_TIMEOUT);
	    
	// If connecting fails, the socket opened here is closed before the exception is rethrown, so
	// it does not stay open.
	try { connect(sock, username, password); }
	catch (TelnetException | IOException e) { sock.close(); throw e; }
    }
    
    public void connect(Socket sock, String username, String password) 
    throws TelnetException, IOException
    {
	    connect(sock, username, password, null);
    }

    public synchronized void connect(
    	Socket sock, String username, String password, PreLoginIf preLogin) 
    throws TelnetException, IOException 
    {
		if (Env._trace) log.trace();
		_socket = sock;
		try 
		{
		    // Fixed 300 ms pause before the streams are wrapped. An interrupt during the pause
		    // comes out as TelnetException.
		    Thread.sleep( 300 );
		} 
		catch(Exception e) 
		{
			throw new TelnetException(e.toString());
		}
		
		
		_in = new BufferedInputStream( _socket.getInputStream() );
		_out = new BufferedOutputStream( _socket.getOutputStream() );
		// OptHandler writes its option replies to the same buffered output, and read() feeds it
		// the incoming commands.
		_optHandler = new OptHandler( _out );
		
        try
        {
            // The hook runs after the streams exist but before login. Any exception it throws is
            // logged and wrapped.
            if ( preLogin != null )
                preLogin.handle();
        }
        catch( Exception ex )
        {
            log.printStackTrace(ex);
            throw new TelnetException(ex);
        }
        
		// Options the remote end negotiates during login are recorded by read(), so the ECHO and
		// SGA checks below see that state.
		login(username, password);

		// 'r' means 'remote', 'l' means 'local'.
		
		Opt echoOpt = _optHandler.getOpt((byte) 1); // ECHO
		
		// If remote echo is not on yet, DO ECHO is sent, but only if it has not already been sent,
		// so an unanswered request is not repeated.
		if (echoOpt.r_status == ON)
		{
		    if(VER) log.debug("Remote echoes have been turned on during initial negotiation");
		}
		
		else
		{
			if (echoOpt.DO_SENT)
		    {
				if(VER) println("No response received for { DO, ECHO }");
		    }
		    
		    else // turn on remote echo 
		    {
		     	_optHandler.sendDo(echoOpt);
		    }		   
		}
		
		if (echoOpt.l_status == OFF)
		{
		    if (VER) println("Local echoes have been turned off during initial negotiation");
		}		
		
		Opt sgaOpt = _optHandler.getOpt((byte) 3); // TELOPT_SGA
		
		if (sgaOpt.r_status != ON)
		{
			if(VER) println("Remote end does not have TELOPT_SGA turned ON");
		    
		    if (sgaOpt.DO_SENT)
		    {
				if(VER) println("No responses received for { DO, TELOPT_SGA }");
		    }
		    
		    else // turn on remote TELOPT_SGA
		    {
		     	_optHandler.sendDo(sgaOpt);
		    }		   
		}
			
		// WILL SGA is sent whenever local SGA is not on, without checking whether it was sent
		// before.
		if (sgaOpt.l_status != ON)
		{
			if(VER) println("Local end does not have TELOPT_SGA turned ON");
			
			// see if we can turn on local TELOPT_SGA
			_optHandler.sendWill(sgaOpt);
		}		
		
		// Temporarily shorten the read timeout to drain pending input.
		int origTimeout = getSoTimeout();
		// Timeout = max(3 * latency, 500) ms. _latency is still 150 on a first connect, so 3 * 150
		// = 450 and 500 is used. On a later connect of the same instance, a measured 200 gives
		// 600.
		setSoTimeout( (3 * (int)_latency) > 500 ? (3 * (int)_latency) : 500);		
		
		try 
		{
			// Reads until read() throws. This is normally the socket timeout once no data arrives
			// within the short timeout. Any other failure also ends the loop and goes on the same
			// path.
			while (true)
		    {
				read();
		    }
		}
		catch (Exception e) // This will get thrown everytime we timeout which will be most of the time
		{
		    // The original timeout is restored first, so the reads in the latency measurement and
		    // buffer clearing that follow use it and not the short drain timeout.
		    setSoTimeout(origTimeout); // reset SO_TIMEOUT
		   
			if ( ( echoOpt.r_status != ON ) && VER)
				println("Remote end has not sent a positive reply to { DO, ECHO }");
		    
		    if ( sgaOpt.r_status != ON)
		    {
				 if(VER) println("We have not been able to turn on remote TELOPT_SGA");
		    }
		    else
		    {
		    	if(VER)println("We were able to turn on remote TELOPT_SGA");
		    }
		    // Take a measurement for latency.
		    calculateLatency();

		    // Attempt to clear out any excess data.
		    clearBuffer();
		    
		    if(VER) log.debug("...Exiting TelnetTransport.connect()");
		}
    }
    
    /*
     * Returns the latency determined at connection time.
     */
    public long getLatency()
    {
    	return( _latency );
    }		


    /** Runs the login state machine with the given credentials.
     */
	private synchronized void login( String username, String password)
	    	throws TelnetException, IOException
	    	{
	    		if(VER) log.debug("Entering TelnetTransport.login()...");
	
	            if(Env._trace) log.trace("In login()");
	
	            // Takes the current static LOGIN_TIMEOUT. The force-timeout flag is copied in
	            // after construction.
	            LoginData data = new LoginData( this, username, password, LOGIN_TIMEOUT );
	            data._forceTimeout = _forceTimeout;
	            if(_loginStateMachine == null)
	            	_loginStateMachine = new LoginStateMachine();

	            // Any TelnetException or IOException from the state machine propagates out of
	            // connect.
	            _loginStateMachine.cycle( data );
	            
	    	}
    
    /** Clear the read buffer to prepare for i/o. Reads whatever is available
     * until nothing more arrives within one sleep period, and returns what
     * was read.
     */
    private String clearBuffer() throws TelnetException
    {
        // Wait period = latency * 4 (shift by 2), so 150 ms gives 600 ms. A latency of 0 or less
        // gives 1000 ms.
        long timeout = 0;
        if ( _latency > 0 )
            timeout = _latency << 2;
        else
            timeout = 1000;

        String out = "";
        boolean loop = true;
        boolean sleepy = false;
        // Ends only after a sleep followed by a check that still finds nothing available. Any data
        // read resets sleepy, so each burst restarts the wait. Example: data, empty, sleep, data,
        // empty, sleep, empty ends the loop.
        while( loop ) 
        {
            try 
            {
                if ( available() > 0 ) 
                {
                    out += read();
                    sleepy = false;
                }
                else
                {
                    if ( sleepy )
                        loop = false;
                    else
                    {
                        Thread.sleep( timeout );
                        sleepy = true;
                    }
                }
            }
            catch( Exception e)
            {
                log.printStackTrace(e);
                // Any failure, including an interrupted sleep, is logged and rethrown as
                // TelnetException.
                throw new TelnetException(e.toString());
            }
          
        }
        
        // connect discards this text; it only empties the input.
        return out;
     }

    /** calculate latency on the circuit. Based on the average of three
     * echoTime() calls.
     */
    private void calculateLatency() throws TelnetException
    {
    	    	
        long diff1 = echoTime();
        long diff2 = echoTime();
        long diff3 = echoTime();
        // Integer average, truncated. Example: 10, 11 and 13 ms give 34 / 3 = 11.
        _latency = ( ( diff1 + diff2 + diff3 ) / 3 );
       
        if(Env._dbg) log.debug("_latency found in telnet stack == "+_latency + " ms");
    }

    /** Record the time passed while sending NL and receiving echo string back
     * in ms.
     */
    private long echoTime() throws TelnetException
    {
        // Covers writing CRLF plus one read(). read() returns once the first byte has arrived and
        // nothing more is available, so this times the first reply burst. A socket timeout is an
        // IOException and comes out as TelnetException.
        long t1 = System.currentTimeMillis();
        try 
        {
            write(NL);
            read();
        }
        catch (IOException e) 
        {
           log.printStackTrace(e);
           throw new TelnetException(e.toString());
        }
        
        long t2 = System.currentTimeMillis();
        // The result is kept at 1 or more, so the average in calculateLatency is also at least 1.
        long diff = t2 - t1;
        
        // Never report less than 1 ms.
        if ( diff < 1 )
            diff = 1;
        
        	return diff;
    }

		// Writes each byte and reads until its echo has been received.
		void writeStringEchoRemove(String s) throws IOException, TelnetException
		{
		    if(VER)  println("writeStringEchoRemove()");
		    
		    // Each byte of the platform-default encoding is written on its own, then reads pile up
		    // until the text ends with that character. Example: for "ab", write 'a' and read "a",
		    // then write 'b'. If the first read returns only "\r\n", reading goes on until the
		    // next read brings 'a'. It blocks until each echo arrives or the socket times out. The
		    // echoed text is thrown away.
		    byte[] ba = s.getBytes();
		    
		    String tmpStr = "";
		    for (int i = 0; i < ba.length; i++)
		    {					
		    	if(VER) log.debug("Writing byte: {" + (char)(ba[i]) + "}");
		    		
		    	write(ba[i]);				
		    	tmpStr += read();  // at least once
		    	
		    	if(VER) log.debug("tmpStr == {" + tmpStr + "}");
		    	
		    	while (tmpStr.endsWith(String.valueOf((char)ba[i])) != true)
		    	{							
		    		tmpStr += read();
		    		
		    		if(VER) log.debug("tmpStr == {" + tmpStr + "}");
		    	}
		    }			
		}

		/**
		 * The trace text shows CRLF as "NL" and is only logged when both _trace and VER are on.
		 */
		public synchronized void write(String cmd) throws IOException, TelnetException 
		{
			if (Env._trace) 
			{
			    String s = cmd;
			    if (cmd.equals(NL))
			    	s = "NL";
			    
			    if(VER)log.debug("In write( \"" + s + "\" )");
			}
			write(cmd.getBytes());
		}

	/**
	 * Each write flushes, so bytes go out at once instead of waiting in the BufferedOutputStream.
	 */
	public synchronized void write(byte[] ba) throws IOException, TelnetException{
		_out.write(ba, 0, ba.length);
		_out.flush();
	}

	public synchronized void write(byte b) throws IOException, TelnetException{
		_out.write(b);
		_out.flush();
	}

	/**
	 * Not synchronized. Once the fields are nulled, a second close only logs an error, and read or
	 * write needs a new connect.
	 */
	public void close() throws IOException{
		if (_socket == null) {
			if( Env._err) log.error("TelnetTransport.close() called in unconnected state");
			return;
	    }
	    if (Env._trace) log.trace("Closing Telnet connection to " + _socket.toString());
	
        String msg = "Client closing the connection";

	    _in.close();
	    _in = null;
	    _out.close();
	    _out = null;
	    _socket.close();
	    _socket = null;
	}
	
	/**
	 * Reused by every read(); it is cleared at the start of each call.
	 */
	private StringBuffer _sbuf = new StringBuffer();

	/**
	 * Status values compared with the r_status and l_status fields of Opt.
	 */
	final static int ON = 1;
	final static int OFF = 2;
	final static int UNKNOWN = 3;	   

    /**
     * Blocks for the first byte, up to the socket timeout, then consumes further bytes only while
     * available() > 0, so it returns one burst of data. Bytes are signed: -1 is 0xFF (IAC), and
     * the negative cases below are telnet command codes.
     */
    public synchronized String read() throws TelnetException, IOException 
    {
		if( VER )log.debug("In read()");

		_sbuf.setLength(0);
			
		boolean loop = true;
		byte[] ba = new byte[1];

		while ( loop ) {
		    int cnt = _in.read(ba, 0, 1);	    
	
		    if (cnt == 1) {
			byte b = ba[0];
			// NUL bytes are dropped from the returned data.
			if (b == 0) {
			    // 0 means NULL
			    if(VER&& Env._dbg)log.debug("\n\t***Found '\\0' in InputStream; " +
				    "this may be a terminal server.\n");
			}
			else if (b == -1) { // IAC
			    byte cmd = (byte) _in.read();
	
			    switch (cmd) {
			    case -14: // DM
				if(Env._dbg)log.debug("Received telnet data mark; ignoring.");
				break;

			    case -12: // IP
				// Aborts the read; any data already gathered in this call is lost.
				throw new TelnetException("Error: 'Interrupt Process' received");
		    
			    case -1: // IAC
				// put into data
			        _sbuf.append('\uffff');
				break;
		    
			    case -6: // SB
				byte sbOpt = (byte) _in.read();
		    
				// Payload above 256 bytes is still read up to SE but dropped. handleSB gets the
				// whole 256-byte array with no length, and the unused tail is zeros.
				byte[] params = new byte[256];
				boolean sbLoop = true;
				int i = 0;
				while (sbLoop) {
				    int r1 = _in.read();
				    if (r1 < 0) {
					throw new TelnetException("Unable to read from socket");
				    }
				    byte b1 = (byte) r1;
		    
				    // could be SE, or data
				    if (b1 == -1) {
					int r2 = _in.read();
					if (r2 < 0) {
					    throw new TelnetException("Unable to read from socket");
					}
					byte b2 = (byte) r2;
		    
					// Inside a subnegotiation, IAC IAC stands for one 0xFF data byte.
					if (b2 == -1) {
					    if (i < params.length) {
						params[i] = b2;
						i++;
					    }
					} else if (b2 == -16) { // SE
					    // end loop
					    sbLoop = false;
					} else {
					    // Any IAC command other than IAC or SE inside a subnegotiation aborts the
					    // read.
					    throw new TelnetException("IAC followed by Code: " + Codes.codeStr(b2));
					}
				    } else {
					// data 
					if (i < params.length) {
					    params[i] = b1;
					    i++;
					}
				    }
				}
		    
				// now process
				_optHandler.handleSB(sbOpt, params);
				break;
			    case -5: // WILL
			    case -4: // WONT
			    case -3: // DO
			    case -2: // DONT
				// The handler may write a reply to the output stream while the read is still going
				// on.
				byte opt = (byte) _in.read();
				_optHandler.handle(cmd, opt);
				break;
	
			    default:
				if(Env._dbg)log.debug("Received unsupported command: " + Codes.codeStr(cmd));
			    }
			}
			else {
			    // put into data
			    _sbuf.append((char) b);
			}
		    } else {
			// A single-byte read returns -1 only at end of stream, so a closed connection ends up
			// here.
			throw new TelnetException("Unable to read from socket");
		    }
	
		    // A reply split across network segments can come back over several read() calls.
		    if (_in.available() <= 0 )
		    	loop = false;
		}
		
		if ( VER ) 
			log.debug("OUTPUT FROM read():\n{" + _sbuf.toString() + "}");
	
		return _sbuf.toString();
    }

    /**
     * The count includes telnet command bytes, so a positive value does not mean read() will
     * return any text.
     */
    public synchronized int available() throws IOException 
    {
    	return _in.available();
    }
    
    //-------------------------------------------------------------------------
    // For Testing purposes only

    public static void main( String[] args ) throws Exception 
    {
		// Test driver: host, username, password, command. It connects on port 23 with all logging
		// turned on.
		if( args != null && args.length == 4 ) 
		{
		    String host = args[0];
		    String username = args[1];
		    String password = args[2];
		    String cmd = args[3];
		    
		    InetAddress ip;
		    
		    if (host.equals("localhost"))
		    	ip = InetAddress.getLocalHost();
		    else
			    ip = InetAddress.getByName(host);
		    
		    TelnetTransport tt = new TelnetTransport();
		    
		    Env._dbg = true;
		    Env._trace = true;
		    Env._err = true;

			tt.connect( ip, 23, username, password );

			tt.write(cmd.trim()+NL);

			Thread.sleep(500);

			println("Output from device:\n{" + tt.read() + "}");

			// Testing backspace
			Env._trace = false;
			String s = "1234";
			tt.write(s);
			Thread.sleep(200);
			print(tt.read());
		
			for ( int i = 0; i < s.length(); i++) {
				// One 0x7f byte is sent for each character written before.
				tt.write( (byte)0x7f ); // DEL
				Thread.sleep(200);
				print(tt.read());
			}

			tt.write( "session slot 9 proc 1\n");
			Thread.sleep(2000);
			while ( tt.available() > 0 )
				print(tt.read());

			for ( int i = 0; i < 2; i++ ) {
				tt.write( "ackuser\n");
				Thread.sleep(400);
				print(tt.read());

				tt.write( "ackpass\n");
				Thread.sleep(600);
				print(tt.read());
			}

			tt.write( (byte)0x1e ); // ctrl-shift-6
			tt.write( (byte)0x78 ); 
			Thread.sleep(500);
			print(tt.read());

			tt.write( "disconnect\n");
			Thread.sleep(500);
			print(tt.read());

			tt.write( "\n");
			Thread.sleep(500);
			print(tt.read());

			tt.write( "sh version\n");
			Thread.sleep(2000);
			print(tt.read());
		}
		else 
		{
		    println("Usage: java Test <host> <username> <password> <\"command string\">");
		}
    }

    public static void print(Object o) 
	{
		System.out.print( o );
    }
 
    public static void println(Object o) 
	{
		System.out.println( o );
    }
	
    public static void println() 
	{
		System.out.println();
    }
	
    public static void printerr(Object o) 
	{
		System.err.println( o );
    }
}
