/*
 * Runs the client side of an SSH protocol 1 session over a TCP socket. connect exchanges version
 * strings and reads the server's key packet to build a PacketManager. It then sends the session
 * key and logs in with the user name, adding the password when the server answers the name with a
 * failure. requestShell then opens a pseudo-terminal and a shell, after which write sends stdin
 * data packets and read returns the next stdout payload. Outgoing packets are built by
 * _pktMgr.format and incoming ones go through _pktMgr.decrypt, so connect must come before every
 * other call. close, or a received disconnect packet, closes and nulls the streams and socket.
 */
package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;
import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SSHTransport {

   // test driver
   public static void main ( String[] args ) throws Exception {
      // Dialogue runs in this order: log in, open a shell, drain the banner, disable paging, dump
      // the configuration, open a session on another slot, answer its password prompt, then exit.
      InetAddress ip = InetAddress.getByName( args[0] ); // host port user password

      SSHTransport st = new SSHTransport();
      String cmd;
      String out;
      int packets;

      Env._dbg = true;
      Env._err = true;
      Env._trace = true;

      st.connect( ip, Integer.parseInt( args[1] ), args[2], args[3] );
      println( st.requestShell() );
      // With a 3-second read timeout, reading in a loop consumes the banner until a read throws,
      // and the rest of the run happens inside the catch block.
      st.setTimeout( 3000 );
      try {
         while( true ) {
            st.read();
         }
      }
      catch( Exception e ) {
         // The longer timeout allows for the configuration output, which can take several packets
         // to arrive.
         st.setTimeout( 8000 );
         cmd = "term len 0\n";
         st.write( cmd );
         println( "'" + cmd + "':\n{" + new String( st.read() ) + '}' );

         cmd = "sh run\n";
         st.write( cmd );
         String response = new String();
         String prompt = "Router#";
         packets = 0;
         // The search runs on the whole accumulated text rather than on each packet, so a prompt
         // split across two packets is still found.
         while( response.indexOf( prompt ) == -1 ) {
            String s = new String( st.read() );
            int i = s.indexOf( prompt );
            if( i != -1 ) {
               println( "s.indexOf( '" + prompt + "' ) == " + i );
            }

            response = response.concat( s );
            packets++;
         }

         println( "-------- Command Response BEGIN --------" );
         println( response );
         println( "--------  Command Response END  --------" );
         println("  TOTAL packets received for command '" + cmd.trim() + "': " + packets);

         // Only the command is sent here; the next read gets both its echo and the password
         // prompt.
         cmd = "session slot 9 processor 1\n";
         st.write( cmd );

         // both the command we typed and the password prompt
         // will be in this next line of output
         out = new String( st.read() );
         println( "out from '" + cmd + "':\n{" + out + '}' );

         while( new String( st.read() ).toLowerCase().indexOf( "passw" ) == -1 );

         // The login password from args[3] is reused as the answer to the prompt found by the loop
         // above.
         st.write( args[3] + "\n" );
         println( "read() == \n{" + new String( st.read() ) + '}' );
         println( "read() == \n{" + new String( st.read() ) + '}' );

         st.write( "\n" );
         println( "write( '\\n' )..." );


         // A lone newline or carriage return is printed in escaped form so it stays visible
         // between the braces.
         out = new String( st.read() );
         if( out.equals( "\n" ) ){
            out = "\\n";
         }
         if( out.equals( "\r" ) ){
            out = "\\r";
         }
         println( "read() == \n{" + out + '}' );

         out = new String( st.read() );
         if( out.equals( "\n" ) ){
            out = "\\n";
         }
         if( out.equals( "\r" ) ){
            out = "\\r";
         }
         println( "read() == \n{" + out + '}' );

         st.write( "exit\n" );
         println( "write( 'exit' )..." );

         out = new String( st.read() );
         if( out.equals( "\n" ) ){
            out = "\\n";
         }
         if( out.equals( "\r" ) ){
            out = "\\r";
         }
         println( "read() == \n{" + out + '}' );

         st.write( "\n" );

         st.close();
      }
   }

   /**
    * Each instance gets its own log wrapper, used by every trace, debug and verbose call below.
    */
   public SSHTransport() {
      log = LogWrapper.instance( this );
   }


   /**
    * Does nothing before connect, while _socket is null; otherwise sets the socket read timeout,
    * so a read that waits longer throws a SocketTimeoutException.
    */
   public synchronized void setTimeout( int millis ) throws SSHException {
      if(Env._trace) log.trace("In SSHTransport.setTimeout()");
      if( _socket == null ) {
         return;
      }

      try {
         _socket.setSoTimeout( millis );
      }
      catch( SocketException sE ) {
         sE.printStackTrace();
         throw new SSHException( sE.toString() );
      }
   }


   /**
    * Reports the socket read timeout in milliseconds, where zero means reads wait without limit.
    */
   public int getTimeout() throws SSHException {
      int i = 0;

      try {
         i = _socket.getSoTimeout();
      }
      catch( SocketException sE ) {
         throw new SSHException( sE.toString() );
      }

      return i;
   }


   /**
    * Opens the TCP connection and sets the 30-second read timeout so no handshake step can block
    * forever. The finally block closes the socket only when the login threw, so a failed login
    * leaves no socket open.
    */
   public synchronized void connect( InetAddress ip,
                                     int port,
                                     String username,
                                     String password )
      throws SSHException, IOException, SocketException {

      Socket sock = null;
      sock = new Socket( ip, port );

      boolean connected = false;
      try {
         // set our initial read timout
         sock.setSoTimeout( DEFAULT_SO_TIMEOUT );

         connect( sock, username, password );
         connected = true;
      }
      finally {
         if( !connected ) {
            sock.close();
         }
      }
   }


   /**
    * Logs in over an already open socket, which this object then owns and closes in invalidate.
    * Each step waits for the server's reply to the previous one, so their order is fixed:
    * versions, key packet, session key, user name, then password. On return _latency holds the
    * measured round trip.
    */
   public synchronized void connect( Socket socket,
                                     String username,
                                     String password )
      throws SSHException, IOException {

      SSHPacket pack = null;
      byte[] pkt_msg = null;

      long time1, time2;
      long latency1, latency2;

      _socket = socket;
      _in = _socket.getInputStream();
      _out = _socket.getOutputStream();

      // exchange handshake strings
      verifyVersion();

      // Initialize server & host keys pkt
      pack = new SSHPacket( readPacketBytes() );
      // The key packet is read with readPacketBytes and not readPacket because _pktMgr is still
      // null and the packet is not yet encrypted.
      if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );
      if( pack.type == MsgType.SSH_MSG_DISCONNECT ) {
         throw new SSHException( "Host not allowed to Connect Error:\n\t" + new String( pack.data ) );
      }

      // Extract server & host keys pkt and set up
      if( Env._ver ) log.verbose( "Initializing PacketManager" );
      // Built from the server's key packet, this manager formats and decrypts every later packet
      // of the session.
      _pktMgr = new PacketManager( pack );

      // Send SSH_CMSG_SESSION_KEY
      pkt_msg = _pktMgr.getSessionPacket();
      // The reply to the session key is the first packet read through readPacket and therefore
      // decrypted.
      _out.write( pkt_msg );
      _out.flush();

      // Check for SSH_SMSG_SUCCESS
      pack = readPacket();
      if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );
      if( pack.type == MsgType.SSH_SMSG_SUCCESS ) {
      } else {
         throw new SSHException( "Did not receive SSH_SMSG_SUCCESS in response to SSH_CMSG_SESSION_KEY" );
      }

      // SSH_CMSG_USER
      pkt_msg = _pktMgr.format( MsgType.SSH_CMSG_USER, formatPayload( username ) );
      // The time from sending the user name to reading the reply gives the first latency sample.
      time1 = System.currentTimeMillis();
      _out.write( pkt_msg );
      _out.flush();

      // get response to SSH_CMSG_USER
      pack = readPacket();
      time2 = System.currentTimeMillis();
      latency1 = time2 - time1;
      // Samples below 5 ms are raised to 5, so a reply after 2 ms counts as 5.
      if( latency1 < 5 ) {
         latency1 = 5;
      }
      if( Env._ver ) log.verbose( "network latency1 == " + latency1 );
      if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );

      // Response to SSH_CMSG_USER can be:
      //    SSH_SMSG_FAILURE (for normal SSH servers && CSS devices)
      //    SSH_SMSG_SUCCESS (for CSS devices ONLY)

      if( pack.type == MsgType.SSH_SMSG_FAILURE ) {
         // send SSH_CMSG_AUTH_PASSWORD
         pkt_msg = _pktMgr.format( MsgType.SSH_CMSG_AUTH_PASSWORD,
                                   formatPayload( password ) );
         time1 = System.currentTimeMillis();
         _out.write( pkt_msg );
         _out.flush();

         // get response to SSH_CMSG_AUTH_PASSWORD
         pack = readPacket();
         time2 = System.currentTimeMillis();
         latency2 = time2 - time1;
         if( latency2 < 5 ) {
            latency2 = 5;
         }
         if( Env._ver ) log.verbose( "network latency2 == " + latency2 );
         if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );

         if( pack.type == MsgType.SSH_SMSG_SUCCESS ){
            if(Env._dbg) log.debug( "Authentication successful." );
            // Integer mean of both samples, so 13 ms and 20 ms give 16.
            _latency = (latency1 + latency2) / 2;
         } else {
            throw new SSHException( "Did not receive SSH_SMSG_SUCCESS in response to SSH_CMSG_AUTH_PASSWORD\n" +
                                    "Please verify password & access privileges." );
         }
      } else if( pack.type == MsgType.SSH_SMSG_SUCCESS ) {
         if(Env._dbg) log.debug( "Received SSH_SMSG_SUCCESS in response to SSH_CMSG_USER. This may be a CSS device" );
         _latency = latency1;
      } else {
         throw new SSHException( "Received " + pack.type + " in response to SSH_CMSG_USER" );
      }

      // successful connect
      _remoteShell = false;
      if(Env._dbg) log.debug( "Averaged network latency == " + _latency );
   }


   /**
    * Must follow a successful connect, since it writes through _out and formats with _pktMgr. It
    * asks for a pseudo-terminal and then a shell, and treats the first stdout packet as the
    * banner, whose text it returns.
    */
   public String requestShell()
      throws SSHException, IOException {

      if(Env._trace) log.trace("In SSHTransport.requestShell()");

      byte[] pkt_msg = _pktMgr.format( MsgType.SSH_CMSG_REQUEST_PTY,
                                       generatePtyRequestPacket() );

      _out.write( pkt_msg );
      _out.flush();

      // get the SSH_SMSG_SUCCESS packet in response
      SSHPacket pack = readPacket();
      if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );
      if( pack.type == MsgType.SSH_SMSG_SUCCESS ){
         if( Env._ver ) log.verbose( "pty negotiation successful" );
      } else {
         throw new SSHException( "Did not receive SSH_SMSG_SUCCESS in response to SSH_CMSG_REQUEST_PTY" );
      }

      // SSH_CMSG_EXEC_SHELL
      byte[] b = (byte[])null;
      // The shell request carries no payload, so null is handed to format.
      pkt_msg = _pktMgr.format( MsgType.SSH_CMSG_EXEC_SHELL, b );
      _out.write( pkt_msg );
      _out.flush();

      // get response to SSH_CMSG_EXEC_SHELL
      // this will be an SSH_SMSG_STDOUT_DATA pkt
      // containing the banner
      pack = readPacket();
      // Anything other than stdout data, including stderr or ignore packets, fails here, because
      // only the first packet after the shell request is checked.
      if( Env._ver ) log.verbose( "  Received packet type == " + pack.type );
      if( pack.type == MsgType.SSH_SMSG_STDOUT_DATA ) {
         if( Env._ver ) log.verbose( "shell on remote host executed successfully" );
      } else {
         throw new SSHException( "Did not receive SSH_SMSG_STDOUT_DATA in response to SSH_CMSG_EXEC_SHELL" );
      }

      // print banner
      if(Env._dbg) log.debug( "Banner from executing shell:\n{" + pack + '}' );
      if(Env._dbg) log.debug( "Successfully connected to remote host" );

      // successful connect
      _remoteShell = true;
      // _remoteShell set just above only records that the shell opened.
      return pack.toString();
   }


   /**
    * The string is turned into bytes with the platform's default charset.
    */
   public void sendPacket( MsgType msgType, String payload ) throws SSHException, IOException {
      sendPacket( msgType, payload.getBytes() );
   }


   /**
    * formatPayload puts a 4-byte length in front of the payload before _pktMgr.format wraps it, so
    * the server reads a length-prefixed string.
    */
   public void sendPacket( MsgType msgType, byte[] payload ) throws SSHException, IOException {
      // fully formatted packet
      byte[] pkt_msg;

      // create a packet consisting of the int-formatted payload
      pkt_msg = _pktMgr.format( msgType, formatPayload( payload ) );
      _out.write( pkt_msg );
      _out.flush();
   }


   /**
    * Builds the pseudo-terminal request body: terminal type "dumb" as a length-prefixed string,
    * 126 rows, 126 columns, pixel width and height of zero, then one zero tty-mode byte. Each int
    * is 4 bytes big-endian with only the last byte set, so the body is 8 + 16 + 1 = 25 bytes.
    */
   private byte[] generatePtyRequestPacket(){
      byte[] term_type = formatPayload( "dumb" );
      byte[] term_ht = new byte[4];
      term_ht[3] = (byte)126;

      byte[] term_wid = new byte[4];
      term_wid[3] = (byte)126;

      byte[] term_wid_grap = new byte[4];
      term_wid_grap[3] = 0;

      byte[] term_ht_grap = new byte[4];
      term_ht_grap[3] = 0;

      byte[] tty_mod = new byte[1];
      tty_mod[0] = 0;

      // The fields are copied in the order listed, and the server reads them by position.
      byte[] msg = new byte[ term_type.length +
                             term_ht.length +
                             term_wid.length +
                             term_wid_grap.length +
                             term_ht_grap.length +
                             tty_mod.length ];

      int offset = 0;
      int j = 0;

      for( j = 0; j < term_type.length; j++ ){
         msg[offset++] = term_type[j];
      }
      for( j = 0; j < term_ht.length; j++ ){
         msg[offset++] = term_ht[j];
      }
      for( j = 0; j < term_wid.length; j++ ){
         msg[offset++] = term_wid[j];
      }
      for( j = 0; j < term_wid_grap.length; j++ ){
         msg[offset++] = term_wid_grap[j];
      }
      for( j = 0; j < term_ht_grap.length; j++ ){
         msg[offset++] = term_ht_grap[j];
      }
      for( j = 0; j < tty_mod.length; j++ ){
         msg[offset++] = tty_mod[j];
      }

      return msg;
   }


   /**
    * The server's first bytes are read raw with one readBytes call and matched case-insensitively.
    * "SSH-1.5" is tested before "SSH-1.99". Any other text closes the connection before the
    * exception is thrown. Only after a match does the client send its own version line, ended by a
    * newline.
    */
   private void verifyVersion() throws SSHException, IOException {
      byte[] out = readBytes();
      String outStr = new String( out );
      if(Env._dbg) log.debug( "SSH version string from device: '" + outStr + "'" );

      if( outStr.toUpperCase().indexOf( _version15 ) != -1 ) {
         _remoteVersion = _version15;
      } else if( outStr.toUpperCase().indexOf( _version199 ) != -1 ) {
         _remoteVersion = _version199;
      } else {
         invalidate();
         throw new SSHException( "Unsupported SSH Version '" +
                                 outStr +
                                 "'" );
      }
      if(Env._dbg) log.debug( "Remote host SSH server is using " + _remoteVersion );
      _out.write( (_localVersion + "\n").getBytes() );
      _out.flush();
   }

   /**
    * Scratch buffer shared by readBytes and readPacketBytes; both copy out exactly the bytes they
    * read, so callers never hold this array.
    */
   private byte[] _buf = new byte[ 262156 ];
   /**
    * Returns whatever a single read call delivers, up to 262156 bytes, with no framing.
    */
   private byte[] readBytes() throws SSHException, IOException {
      // return the bytes received since the last read() call

      if( Env._trace ) log.trace( "In SSHTransport.readBytes()" );

      int bytesRead;

      // read as much data as exists from the network
      bytesRead = _in.read( _buf );
      if( Env._ver ) log.verbose( "bytesRead == " + bytesRead );
      // End of stream means the server has closed the connection.
      if( bytesRead == -1 ) {
         throw new SSHException( "Disconnected from remote host" );
      }

      // now get return array
      byte[] bytes = new byte[bytesRead];
      System.arraycopy( _buf, 0, bytes, 0, bytesRead );

      return bytes;
   }


   /**
    * Skips stderr packets after logging them and fails on disconnect or exit status. Otherwise it
    * returns the packet's bytes, or null when the packet yields none. Ignore packets never reach
    * here because readPacket consumes them.
    */
   public synchronized byte[] read() throws SSHException, IOException {
      byte[] b;
      SSHPacket pack = readPacket();
      while( pack.type == MsgType.SSH_SMSG_STDERR_DATA ) {
         if(Env._dbg) log.debug( "stderr data: " + pack );
         pack = readPacket();
      }

      if( pack.type == MsgType.SSH_MSG_DISCONNECT ) {
         throw new SSHException( "Received SSH_MSG_DISCONNECT" );
      }
      if( pack.type == MsgType.SSH_SMSG_EXITSTATUS ) {
         throw new SSHException( "Received SSH_SMSG_EXITSTATUS" );
      }

      if( Env._ver ) log.verbose("read() returning packet contents ==\n{" + pack.toString() + '}');
      b = pack.toBytes();
      if( b == null ) {
         if(Env._dbg) log.debug( "Null packet in SSHTransport.read()" );
         return (byte[])null;
      }
      return b;
   }


   /**
    * Reads one framed packet, has _pktMgr decrypt it, and wraps it in an SSHPacket.
    */
   public synchronized SSHPacket readPacket() throws SSHException, IOException {
      // decrypt the packet
      SSHPacket pack = new SSHPacket( _pktMgr.decrypt( readPacketBytes() ) );

      if(Env._ver) log.verbose("Received packet of type " + pack.type);

      // handle any special packets
      if( pack.type == MsgType.SSH_MSG_IGNORE ) {
         if(Env._ver) log.verbose( "Received an IGNORE packet..." );
         // Each ignore packet is skipped by calling this method again, so the caller only ever
         // sees a packet of another type.
         return( readPacket() );
      }

      // A disconnect closes the connection but is still returned, so the caller can react to its
      // type.
      if( pack.type == MsgType.SSH_MSG_DISCONNECT ) {
         if(Env._dbg) log.debug("Received SSH_MSG_DISCONNECT");
         invalidate();
      }

      return pack;
   }


   /**
    * Reads one whole packet as it arrives, through its length field: the key packet as it is,
    * the others still encrypted.
    */
   private byte[] readPacketBytes() throws SSHException, IOException {
      // count ends up as the number of bytes already in _buf, which lets the body read continue
      // right after the length field.
      int pktReadLen = 0;
      byte[] ba = null;
      int totalPktLen = 0;
      int paddingLength = 0;
      int packetLength = 0;
      int count = 0;
      int tmp = 0;

      // read the 4-byte packet length field
      // convert that to an int in order to find the packet length
      byte[] pktLenFieldBA = new byte[ 4 ];

      // read packet len field bytes (same thing in Java as C/C++ unsigned char)
      count = _in.read( pktLenFieldBA );
      if( count == -1 ) {
         throw new SSHException( "Disconnected from remote host" );
      }

      // A read may return fewer than the 4 bytes asked for, so this loops until the length field
      // is complete.
      while( count < 4 ) {
         if(Env._dbg) log.debug("Unable to read entire (4 bytes) packet len field; retrying...");
         tmp = _in.read( pktLenFieldBA, count, 4 - count );
         if( tmp == -1 ) {
            throw new SSHException( "Disconnected from remote host" );
         }
         count += tmp;
      }

      // save the packet len field
      for( int i = 0; i < 4; i++ ) {
         // The length field goes to _buf[0..3] so the returned array starts with it and the body
         // lands from offset 4.
         _buf[i] = pktLenFieldBA[i];
      }

      packetLength = MiscFunctions.calculateLength( pktLenFieldBA );
      if( packetLength < 0 || packetLength > _buf.length ) {
         throw new SSHException( "Invalid packet length " + packetLength + " received from remote host" );
      }
      // Padding is 8 minus the length mod 8, so it is 1 to 8 and never 0. Length 13 gives padding
      // 3, 16 bytes to read and 20 in total; length 16 gives padding 8 and 28 in total.
      paddingLength = 8 - packetLength % 8;
      totalPktLen = paddingLength + packetLength + 4;
      pktReadLen = paddingLength + packetLength;
      if( totalPktLen > _buf.length ) {
         throw new SSHException( "Invalid packet length " + packetLength + " received from remote host" );
      }

      // see if the socket's receive buffer size is big enough
      // to handle this incoming packet
      int rcvBufSize = _socket.getReceiveBufferSize();
      if( Env._ver ) log.verbose("Socket's receive buffer size == " + rcvBufSize);
      // The receive buffer is grown to hold the whole incoming packet plus its 4-byte length
      // field.
      if( rcvBufSize < pktReadLen ) {
         // if not large enough, resize it
         // add on an extra 4 bytes to prevent
         // us from resizing too many times
         if(Env._dbg) log.debug("Socket receive buffer is too small, for incoming packet of size " + (pktReadLen + 4));
         if(Env._ver) log.verbose("calling setReceiveBufferSize(" + (pktReadLen + 4) + ")");
         _socket.setReceiveBufferSize(pktReadLen + 4);
      }

      // bytesRead might not equal the bytes we requested
      // especially if an SSH_MSG_DISCONNECT packet was received
      // so we deal with that possibility here...

      // since we need the entire packet as one complete array,
      // need to read "pktReadLen" bytes from the network
      // into _BUF offset by the number of bytes we've already read

      // read bytes from the network
      if( Env._ver ) log.verbose( "//***// pktReadLen == " + pktReadLen );
      // count starts at 4 here, so this loop reads the padding and body into _buf after the length
      // field.
      while( count < totalPktLen ) {
         tmp = _in.read( _buf, count, totalPktLen - count );
         if( tmp == -1 ) {
            throw new SSHException( "Disconnected from remote host" );
         }
         count += tmp;
      }

      // create packet with total length into BA
      // only copy contents of packet needed for this packet
      ba = new byte[totalPktLen];
      System.arraycopy( _buf, 0, ba, 0, totalPktLen );
      return ba;
   }


   /**
    * The string is encoded with the platform's default charset and sent as one stdin data packet.
    */
   public synchronized void write( String sendStr ) throws IOException, SSHException {
      if(Env._ver) log.verbose("In write( \"" + sendStr + "\" )");

      byte[] bytes = sendStr.getBytes();
      write( bytes );
   }


   public synchronized void write( byte[] ba ) throws IOException, SSHException {
      if(Env._ver) {
         if(Env._ver) log.verbose("write(\"" + StrUtil.toString(ba) + "\")");
      }

      // formatPayload inside sendPacket adds the length prefix that stdin data needs.
      sendPacket( MsgType.SSH_CMSG_STDIN_DATA, ba );
   }


   /**
    * A single byte is still sent as a full packet with its own 4-byte length prefix.
    */
   public synchronized void write( byte b ) throws IOException, SSHException {
      if( Env._ver ) log.verbose("write(\"" + StrUtil.toString(b) + "\")");
      sendPacket( MsgType.SSH_CMSG_STDIN_DATA, new byte[]{ b } );
   }


   static byte[] formatPayload( String payload ) {
      return formatPayload( payload.getBytes() );
   }


   /**
    * Returns a new array holding a 4-byte big-endian length followed by the payload bytes. "dumb"
    * becomes 00 00 00 04 followed by the four characters, and a 300-byte payload starts 00 00 01
    * 2C.
    */
   static byte[] formatPayload( byte[] payload ) {
      byte[] b;
      int length = payload.length;

      b = new byte[4 + length];

      // size of payload goes in 1st 4 bytes
      b[3] = (byte)(length & 0xff);
      b[2] = (byte)((length >> 8) & 0xff);
      b[1] = (byte)((length >> 16) & 0xff);
      b[0] = (byte)((length >> 24) & 0xff);

      // copy the actual command string
      for( int i = 0; i < length; i++ ) {
         b[i + 4] = payload[i];
      }

      return b;
   }


   /**
    * Counts raw bytes waiting on the socket stream, not yet split into packets or decrypted.
    */
   public synchronized int available() throws IOException {
      return _in.available();
   }


   /**
    * Before any connect this only logs an error. Otherwise it sends a disconnect message with a
    * reason text, and the finally block closes the socket even when that write throws.
    */
   public void close() throws IOException {
      if(_socket == null){
         if(Env._err)log.error("SSHTransport.close() called in unconnected state");
         return;
      }
      if(Env._trace) log.trace("Closing SSH connection to " + _socket.toString());

      byte[] pkt_msg;
      String msg = "Client closing the connection";

      try {
         // tell SSH server we're closing the connection
         pkt_msg = _pktMgr.format( MsgType.SSH_MSG_DISCONNECT, formatPayload( msg ) );
         _out.write( pkt_msg );
         _out.flush();
      }
      finally {
         // close local socket
         invalidate();
      }
   }


   /**
    * Closes and nulls the input stream, output stream and socket in that order; a null _socket is
    * what close and setTimeout check to detect the unconnected state.
    */
   private void invalidate() throws IOException {
      if(Env._trace) log.trace();

      _in.close();
      _in = null;

      _out.close();
      _out = null;

      _socket.close();
      _socket = null;
   }


   /**
    * Holds the round trip measured in connect, at least 5 ms once login succeeds, and 0 before.
    */
   public long getLatency() {
      return _latency;
   }

   /**
    * Reports the socket's receive buffer size, which readPacketBytes may have grown to fit a large
    * packet.
    */
   public int getInputBufSize() throws SSHException {
      int size = 0;

      try {
         size = _socket.getReceiveBufferSize();
      }
      catch( SocketException sE ) {
         sE.printStackTrace();
         throw new SSHException( sE.toString() );
      }

      return size;
   }


   public int getOutputBufSize() throws SSHException {
      int size = 0;

      try {
         size = _socket.getSendBufferSize();
      }
      catch( SocketException sE ) {
         sE.printStackTrace();
         throw new SSHException( sE.toString() );
      }

      return size;
   }



   // object data members
   private Socket _socket;

   private InputStream  _in;
   private OutputStream _out;

   /**
    * Created in connect from the server's key packet and used by every later format and decrypt
    * call.
    */
   PacketManager _pktMgr;

   long _latency;
   /**
    * False after connect and true once requestShell has received the banner.
    */
   boolean _remoteShell;


   /**
    * Read timeout applied when connect opens its own socket, kept until setTimeout changes it.
    */
   private static final int DEFAULT_SO_TIMEOUT = 30000; // millis

   // protocol version strings
   private static final String _version15 = "SSH-1.5";
   private static final String _version199 = "SSH-1.99";
   /**
    * Version line sent to the server once its version is accepted.
    */
   private static final String _localVersion = "SSH-1.5-CMDSVC";

   /**
    * Holds whichever of the two accepted version strings the server's text contained.
    */
   private String _remoteVersion;

   // terminal type
   private static final String _termType = "dumb";

   LogWrapper log;

   /**
    * Console helpers used by the test driver in main.
    */
   public static void println( Object o ) {
      System.out.println( o );
   }

   public static void print( Object o ) {
      System.out.print( o );
   }

   public static void printerr( Object o ) {
      System.err.println( o );
   }
}
