package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;
import com.cisco.nm.lib.cmdsvc.ssh2.AuthProviderIf;
import com.cisco.nm.lib.cmdsvc.ssh2.Channel;
import com.cisco.nm.lib.cmdsvc.ssh2.DefaultAuthData;
import com.cisco.nm.lib.cmdsvc.ssh2.DefaultAuthProvider;
import com.cisco.nm.lib.cmdsvc.ssh2.DisconnectReason;
import com.cisco.nm.lib.cmdsvc.ssh2.ExtendedDataType;
import com.cisco.nm.lib.cmdsvc.ssh2.Msg;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanOpen;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanOpen_Session;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanReq_Pty;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanReq_Shell;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan_Data;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan_ExtendedData;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgType;
import com.cisco.nm.lib.cmdsvc.ssh2.Ssh2Engine;
import com.cisco.nm.lib.cmdsvc.ssh2.Ssh2Exception;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
* This class extends the Session class and implements the SSHv2 protocol
* for communicating with the device.</p>
*
*/
public class SSH2Session extends Session
{
   private Ssh2Engine _ssh2;
   private Channel _channel;

   private static final int DEFAULT_PORT = 22;

   private AuthProviderIf _authProvider;

   private LogWrapper log = LogWrapper.instance( this );


   /**
    * Public constructor. Creates a new instance of the SSH2Session.</p>
    *
    */
   public SSH2Session()
   {
      if ( Env._trace ) log.trace();
      NL = "\n";
      _writer = Env._defaultSSH2Writer;
   }


   /**
    * See Session.connect( InetAddress addr, int port, String un, String pw, Platform platform ).</p>
    *
    */
   public synchronized void connect( InetAddress ip, int port, String uname,
                                     String pwd, Platform plaf )
                                              throws IOException, CmdSvcException
   {
      if ( Env._trace ) log.trace();
      // A port of 0 or less falls back to 22.
      connect( createSocket( ip, port > 0 ? port : DEFAULT_PORT ),
               uname, pwd, plaf );
   }


   /**
    * See Session.connect( Socket socket, String username, String password, Platform platform ).</p>
    *
    */
   public synchronized void connect( Socket socket, String username,
                                     String password, Platform platform )
      throws IOException, CmdSvcException
   {
      if ( platform != null ) {
         if ( Env._dbg ) log.debug( "Setting newline from Platform implementation" );
         String newLine = platform.getNewline( Protocol.SSH2_Val );
         // NL keeps the constructor's "\n" when there is no platform or it gives no newline.
         if ( newLine != null ) NL = newLine;
      }

      _socket = socket;

      // Applied before the handshake, so the reads in connect and authenticate are bounded by
      // _soTimeout. setTimeout() may have set it before any socket existed.
      _socket.setSoTimeout( _soTimeout );

      if ( Env._dbg ) log.debug( "Creating a new Ssh2Engine" );

      DefaultAuthData authData =
         new DefaultAuthData( username, password, null, null, null, null );
      // A provider set earlier through setAuthProvider() is kept; otherwise a password
      // provider built from the given credentials is used.
      AuthProviderIf provider = ( _authProvider != null ) ?
         _authProvider : new DefaultAuthProvider( authData );
      _ssh2 = new Ssh2Engine( provider );

      if ( Env._dbg ) log.debug( "Connecting the Ssh2Engine" );
      try {
         _ssh2.connect( _socket );
      }
      catch ( Ssh2Exception ssh2e ) {
         if ( Env._err ) log.printStackTrace( ssh2e );
         throw new CmdSvcException( ssh2e );
      }

      if ( Env._dbg ) log.debug( "Attempting SSHv2 authentication" );
      boolean authOk = false;
      try {
         authOk = _ssh2.authenticate();
      }
      catch ( Ssh2Exception ssh2e ) {
         if ( Env._err ) log.printStackTrace( ssh2e );
         throw new CmdSvcException( ssh2e );
      }
      // Both a thrown Ssh2Exception and a plain false result end as CmdSvcException.
      if ( !authOk ) throw new CmdSvcException( "Authentication failed" );
   }


   /**
    * Add an AuthProviderIf to the SSHv2 connection.</p>
    *
    * This is a "package private" method, not available to CmdSvc clients.</p>
    *
    */
   void setAuthProvider( AuthProviderIf authProvider )
   {
      _authProvider = authProvider;
   }


   /**
    * See Session.requestShell().</p>
    *
    */
   public synchronized void requestShell() throws IOException, CmdSvcException
   {
      if ( Env._trace ) log.trace();
      
      if ( Env._dbg ) log.debug( "Opening an SSHv2 Channel" );
      MsgChanOpen openMsg = new MsgChanOpen_Session();
      int sockBufSize = 0;
      try {
         sockBufSize = _socket.getReceiveBufferSize();
      }
      catch ( SocketException e ) {
         if ( Env._err ) log.printStackTrace( e );
         throw new CmdSvcException( e );
      }
      // The window is 256 KiB (262144 bytes) and the largest packet 128 KiB (131072 bytes), the
      // same values openChannel() uses.
      openMsg.setInitWindowSize( 256*1024 );
      openMsg.setMaxPacketSize( 128*1024 );
    
      try {
         _channel = _ssh2.openChannel( openMsg );
      
         if ( Env._dbg ) log.debug( "Requesting a pty" );
         // A refused pty is only logged, but a refused shell aborts.
         if ( !_channel.request( new MsgChanReq_Pty() ) ) {
            if ( Env._dbg ) log.debug( "Unable to get a pty on the server" );
         }

         if ( Env._dbg ) log.debug( "Requesting a shell" );
         if ( !_channel.request( new MsgChanReq_Shell() ) ) {
            throw new CmdSvcException( "Unable to get a shell" );
         }

         // now a "shell" is running on the device
      }
      catch ( Ssh2Exception ssh2e ) {
         if ( Env._err ) log.printStackTrace( ssh2e );
         throw new CmdSvcException( ssh2e );
      }
   }


   /**
    * Open a new SSHv2 channel.</p>
    *
    * This API assumes that an SSHv2 connection was previously established
    * by calling one of the connect() methods.</p>
    *
    */
   public synchronized Channel openChannel() throws IOException, CmdSvcException {
      try {
         // The returned channel is not stored in _channel, so close() does not close it.
         MsgChanOpen msg = new MsgChanOpen_Session();
         msg.setInitWindowSize( 256*1024 );
         msg.setMaxPacketSize( 128*1024 );
         return _ssh2.openChannel( msg );
      } catch ( Ssh2Exception e ) {
         if ( Env._err ) log.printStackTrace( e );
         throw new CmdSvcException( e );
      }
   }


   /**
    * See Session.close().</p>
    *
    */
   public synchronized void close() throws CmdSvcException
   {
      if ( Env._trace ) log.trace();

      if ( _channel != null ) {
         if ( Env._dbg ) log.debug( "Closing channel" );
         try {
            // If closing the channel fails, the exception leaves close() and the disconnect below
            // is never sent.
            _channel.close();
         }
         catch ( Ssh2Exception e1 ) {
            if ( Env._err ) log.printStackTrace( e1 );
            throw new CmdSvcException( e1 );
         }
         catch ( IOException e2 ) {
            if ( Env._err ) log.printStackTrace( e2 );
            throw new CmdSvcException( e2 );
         }
      }
      else {
         // a Channel was never created
         // (this happens when a connect() is requested, but a
         // requestShell() is not, i.e. the session never fully initializes)
         if ( Env._dbg ) log.debug( "Channel is null, no need to call Channel.close()" );
      }

      // The disconnect is sent whether or not a channel was opened.
      disconnect( "CmdSvc SSHv2 connection terminated by application" );
   }


   /**
    * Sends a "disconnect" message to the device.</p>
    *
    */
   private synchronized void disconnect( String reason )
      throws CmdSvcException
   {
      if ( Env._trace ) log.trace();

      DisconnectReason dr =
         new DisconnectReason( DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, reason, "" );

      if ( Env._dbg ) log.debug( "Sending disconnect to the server" );
      try {
         _ssh2.disconnect( dr );
      }
      catch ( Ssh2Exception e1 ) {
         if ( Env._err ) log.printStackTrace( e1 );
         throw new CmdSvcException( e1 );
      }
      catch ( IOException e2 ) {
         if ( Env._err ) log.printStackTrace( e2 );
         throw new CmdSvcException( e2 );
      }
   }


   /**
    * See Session.available().</p>
    *
    */
   public int available() throws CmdSvcException
   {
      // Returns 0 before requestShell(), whereas readBytes() throws in that state.
      if ( _channel == null ) return 0;
      try {
         return _channel.available();
      }
      catch ( IOException e1 ) {
         if ( Env._err ) log.printStackTrace( e1 );
         throw new CmdSvcException( e1 );
      }
      catch ( Ssh2Exception e2 ) {
         if ( Env._err ) log.printStackTrace( e2 );
         throw new CmdSvcException( e2 );
      }
   }


   /**
    * See Session.read().</p>
    *
    */
   public String rawRead() throws IOException, CmdSvcException
   {
      byte[] ba;
      while ( true ) {
         ba = readBytes();
         // The loop ends only once data arrives, so rawRead() never returns null.
         if ( ba == null ) continue; // nothing read yet, try again
         return new String( ba );
      }
   }


   /**
    * The SSHv2 version of reading data from the device returns a byte array, not
    * a String.  Other Protocol types will represent the output as a String.</p>
    *
    * The reason why this returns a byte array is to ensure that any multi-byte characters
    * returned by the device are not converted into a String until we can guarantee they are
    * complete.</p>
    *
    * To get a String back from the device, you must construct it from the returned byte
    * array.  This should be done immediately after calling read() to ensure all characters in
    * the byte array are complete.</p>
    *
    */
   byte[] readBytes() throws IOException, CmdSvcException
   {
      // A timeout of 0 is passed as is to Channel.read().
      return readBytes( 0 );
   }
   

   byte[] readBytes( long timeout ) throws IOException, CmdSvcException
   {
      if ( Env._ver ) log.verbose( "SSH2Session.readBytes()" );
      // Reading requires requestShell() to have created the channel.
      if ( _channel == null ) {
         throw new CmdSvcException( "read() called before shell request" );
      }

      MsgChan msg = null;

      try {
         msg = _channel.read( timeout );
      }
      catch ( Ssh2Exception e1 ) {
         if ( Env._err ) log.printStackTrace( e1 );
         throw new CmdSvcException( e1 );
      }

      // if timeout, return null
      if ( msg == null ) return null;

      // check message type
      if ( msg._type == MsgType.SSH_MSG_CHANNEL_DATA ) {
         byte[] bytes = ((MsgChan_Data)msg)._data.value();
         rawLog( bytes );
         return bytes;
      }
      else if ( msg._type == MsgType.SSH_MSG_CHANNEL_EXTENDED_DATA ) {
         MsgChan_ExtendedData edata = (MsgChan_ExtendedData)msg;
         // Stderr output is logged and then returned like normal data, so callers see it mixed
         // into command output.
         if ( edata._dataType == ExtendedDataType.StdErr ) {
            if ( Env._err ) {
               log.error(
                  "Extended Data (stderr) output from device: {" +
                  edata._data + "}" );
            }
            byte[] bytes = edata._data.value();
            rawLog( bytes );
            return bytes;
         }
         else {
            throw new CmdSvcException(
               "Unknown extended data type: " + edata._dataType +
               ", extended data contents:\n{" +
               edata._data );
         }
      }

      // Any other channel message, such as EOF or close, fails the read instead of being skipped.
      throw new CmdSvcException( "Unhandled SSHv2 message: " + msg );
   }


   /**
    * See Session.connected(boolean relearnPrompt).</p>
    *
    */
   public boolean connected( boolean relearnPrompt ) throws CmdSvcException
   {
      if ( Env._trace ) log.trace( "SSH2Session.connected()" );

      long start = System.currentTimeMillis();

      // This requires connect() to have set _socket.
      if ( _socket.isClosed()       ||
           _socket.isInputShutdown()  ||
           _socket.isOutputShutdown() ) {
         if ( Env._dbg ) log.debug( "Socket is closed" );
         return false;
      }

      try {
         // Any failure here counts as not connected. This includes the NullPointerException thrown
         // before requestShell() has created _channel.
         rawWrite( NL );
      }
      catch ( Exception e1 ) {
         if ( Env._ver ) {
            log.verbose( "Caught Exception:" );
            log.printStackTrace( e1 );
         }
         return false;
      }

      // The deadline is 3100 ms from before the newline was written, with polls 500 ms apart, so
      // about 7 checks. The first sign of any available data counts as connected.
      long timeout = 3100;
      StringBuffer sb = new StringBuffer();
      while ( System.currentTimeMillis()-start < timeout ) {

         int avail = 0;
         try {
            // A failing available() is treated as no data, and polling continues until the
            // deadline.
            avail = _channel.available();
         }
         catch ( Exception e1 ) {
            if ( Env._err ) log.printStackTrace( e1 );
         }

         if ( avail > 0 ) {
            try {
               sb.append( flushStream() );
            }
            catch ( Exception e1 ) {
               if ( Env._err ) log.printStackTrace( e1 );
               throw new CmdSvcException( e1 );
            }

            String filteredString = filter( sb.toString() );
            if ( relearnPrompt ) {
               // The prompt is relearned only when the filtered output no longer ends with the
               // current prompt.
               if ( filteredString != null &&
                    !filteredString.endsWith( _prompt ) )
               {
                  if ( Env._dbg ) {
                     log.debug( "Prompt changed in SSH2Session.connected(), relearning..." );
                  }
                  tune();
               }
            }
            return true;
         }

         try {
            Thread.sleep( 500 );
         }
         catch ( Exception e1 ) {
            if ( Env._err ) log.printStackTrace( e1 );
         }
      }

      return false;
   }


   /**
    * See Session.flushStream(long timeout).</p>
    *
    */
   public String flushStream( long timeout ) throws IOException, CmdSvcException
   {
      if ( Env._trace ) log.trace( "SSH2Session.flushStream(" + timeout + ")" );

      long start = System.currentTimeMillis();
      String out = "";
      long elapsed = 0;

      while ( elapsed < timeout ) {

         // Each read waits for the remaining time plus 50 ms. With a 1000 ms timeout and 300 ms
         // elapsed, the wait is 750 ms. Read errors are only logged, so the loop always runs until
         // the full timeout has passed. A timeout of 0 or less returns "" at once.
         int wait = (int)(timeout-elapsed)+50;
         if ( Env._ver ) log.verbose( "Setting socket timeout to " + wait );

         Msg msg = null;
         try {
            msg = _channel.read( wait );
         }
         catch ( Ssh2Exception e1 ) {
            if ( Env._ver ) {
               log.verbose( "Info trace:" );
               log.printStackTrace( e1 );
            }
         }

         if ( msg != null ) {
            if ( msg._type == MsgType.SSH_MSG_CHANNEL_DATA ) {
               out += ((MsgChan_Data)msg)._data.toString();
            }
            else {
               // Unlike readBytes(), stderr extended data is not accepted here; any message other
               // than plain channel data fails the flush.
               throw new CmdSvcException( "Unhandled message: " + msg._type );
            }
         }
         
         // recalc the time elapsed so far
         elapsed = System.currentTimeMillis() - start;
      }

      resetTimeout();

      return out;
   }


   /**
    * See Session.deliver( String cmd, long timeout, PromptHandlerIf handler ).</p>
    *
    */
   public String deliver( String cmd, long timeout, PromptHandlerIf handler )
      throws CmdSvcException
   {
      if ( Env._trace ) {
         String msg = "deliver('" + cmd + "'";
         msg += ",timeout=" + timeout;
         if ( handler == null ) msg += ")";
         else                   msg += ",PromptHandlerIf)";
         log.trace( msg );
      }

      // Output left over from earlier would be taken as this command's output, so delivery
      // requires an empty buffer.
      if ( available() > 0 ) {
         throw new CmdSvcException( "deliver() called with data in the buffer" );
      }

      cmd = StrUtil.trimEndNL( cmd );  // must have only one newline, at end of cmd

      boolean retune = false;
      String out = "";

      if ( handler == null ) {
         // Vanilla, non-interactive command, delivered via write() from the SessionWriter
         // and "out" gathered with one or more read() calls
         if ( Env._trace ) log.trace( "Session.deliver( \"" + 
                              StrUtil.trimAllNL( cmd ) + "\" )" );
   
         // write the command to the device using SessionWriter
         try {
            _writer.write( this, cmd );
            // The newline goes as a separate channel message after the writer has sent the command
            // text.
            rawWrite( NL );
         }
         catch ( IOException e ) {
            log.printStackTrace( e );
            throw new CmdSvcException( e );
         }
   
         // read the command output (loop until no more data)
         byte[] tmp = null;
         // Reading stops only when a read returns null after the given timeout. Every delivery
         // therefore waits at least one full timeout after the last output arrives.
         while ( true ) {
            try {
               tmp = readBytes( timeout );
            }
            catch ( Exception e1 ) {
               if ( Env._err ) log.printStackTrace( e1 );
               throw new CmdSvcException( e1 );
            }
            if ( tmp == null ) break;
            // concatenate the command output
            out += new String( tmp );
         }
      }
      else {
         // This is an "interactive" command requiring proper PromptHandling
         out += interact( cmd, handler, timeout );
      }

      // and, every so often, errors will actually result in a change
      // of prompt, so handle that here
      if ( !out.endsWith( _prompt ) ) {
         // This must be decided before trimPrompt(), which removes the trailing prompt it checks
         // for.
         retune = true;
      }

      // strip out the last prompt from the output
      out = trimPrompt( out );

      if ( !connected() ) { // this will take care of retuning as well
         throw new CmdSvcException(
            "Delivery of '" + cmd + "' caused session to close" );
      }
      if ( retune ) {
         tune();
         // After tune() the prompt may differ, so the output is trimmed again with the new one.
         out = trimPrompt( out );
      }

      // trim out any other newlines, so the client can decide how big the output
      // will be that they return
      out = StrUtil.trimAllNL( out );

      return out;
   }



   synchronized String interact( String cmd, PromptHandlerIf handler, long timeout )
      throws CmdSvcException
   {
      if ( Env._trace ) log.trace( "interact('" + 
                           StrUtil.trimAllNL( cmd ) + "',PromptHandlerIf)" );

      if ( handler == null ) {
         throw new CmdSvcException( "Null PromptHandler in Session.interact()" );
      }

      // write the command to the device using SessionWriter
      cmd = StrUtil.trimEndNL( cmd );
      try {
         _writer.write( this, cmd );
      }
      catch ( IOException e ) {
         log.printStackTrace( e );
         throw new CmdSvcException( e );
      }

      // send the command
      String out;
      try {
         rawWrite( NL );
         out = "";
      }
      catch ( IOException e ) {
         log.printStackTrace( e );
         throw new CmdSvcException( e );
      }

      // done handling the commands ???
      boolean handlerDone = false;

      // read from the device as it outputs the response
      String ret = null;
      try {
         while ( !handlerDone ) {
            
            // read data from the stream
            if ( Env._ver ) log.verbose( "Calling read() from interact()" );
            byte[] ba = readBytes( timeout );
            String tmp = null;
            if ( ba != null ) {
               tmp = new String( ba );

               // any available data in the buffer gets added to the last read()
               while ( available() > 0 ) {
                  ba = readBytes( timeout );  // may return null
                  if ( ba != null ) {
                     tmp += new String( ba );
                  }
               }
               out += tmp;
            }

            // see if there's a prompt in the output
            if ( out.indexOf( _prompt ) != -1 ) {
               String msg =
                  "prompt found in device output during interactive command";
               if ( handler.isStrictParse() ) {
                  throw new CmdSvcException( msg );
               }
               else                           {
                  if ( Env._dbg ) log.debug( msg );
               }
            }

            // call the PromptHandler with the String
            // it may or may not handle it: returning null means it did not
            // if it returns a non-null object, it may have one or more commands to send to the device
            PromptHandlerAction action = null;
            try {
               // tmp is null when the read timed out with nothing received, so the handler must
               // accept null input.
               action = handler.handle( tmp );
            }
            catch ( Exception e1 ) {
               log.printStackTrace( e1 );
               throw new CmdSvcException( e1 );
            }

            // returned commands are processed
            if ( action != null ) {
               String[] handleCmds = action._cmds;
               if ( handleCmds == null ) {
                  throw new CmdSvcException( "PromptHandlerAction returned with null command array" );
               }

               // add newline, if it's not already there
               // the ending newline is always optional with
               // PromptHanderAction commands
               if ( action._sendNewline ) {
                  if ( Env._dbg ) {
                     log.debug( "Adding newlines to the end of PromptHandlerAction" +
                                  "commands" );
                  }
                  for ( int i=0; i < handleCmds.length; i++ ) {
                     // This rewrites the action's own array in place. Each command ends with
                     // exactly one NL.
                     handleCmds[i] =
                        StrUtil.trimEndNL( handleCmds[i] ) + NL;
                  }
               }

               // send the new commands
               for ( int i=0; i < handleCmds.length; i++ ) {
                  if ( Env._dbg ) log.debug( "Writing PromptHandler command '" +
                                     StrUtil.trimAllNL( handleCmds[i] ) +
                                     "' to the device" );

                  // use the default writer, or a custom writer from
                  // the PromptHandlerAction
                  SessionWriter writer = _writer;
                  if ( action._writer != null ) {
                     writer = action._writer;
                  }

                  // write the command using the SessionWriter specified by
                  // the Session or the PromptHandlerAction
                  writer.write( this, handleCmds[i], action._echoRemove );
               }
            }
            else {
               if ( Env._dbg ) log.debug( "handle() returned null PromptHandlerAction" );
            }
      
            // is the PromptHandler done?
            try {
               // The read, handle and write cycle repeats until the handler reports done, with no
               // limit of its own.
               handlerDone = handler.done();
            }
            catch ( Exception e2 ) {
               log.printStackTrace( e2 );
               // The timeout is reset before the handler's failure is rethrown.
               resetTimeout();
               throw new CmdSvcException( e2 );
            }
         }
      }
      catch ( IOException e ) {
         log.printStackTrace( e );
         throw new CmdSvcException( e );
      }


      // flush any remaining output, if requested:

      // NOTE:  calling flushStream() without a timeout (or with a very large one) will
      //        eventually result in an IOException being thrown (connection reset),
      //        because there really isn't anything to read
      //        may want to internally set the timeout to a small value (<1000 msec)

      // if strict PromptHandling, ignore and trash anything returned from the device after
      // the handler is finished (because returned data could mess up future commands)
      try {
         // Under strict parsing the interactive output in out is dropped. Only the flushed tail is
         // returned, or "" when no flush is requested.
         if ( handler.isStrictParse() ) {
            if ( handler.flushWhenDone() ) ret = flushStream();
            else                           ret = "";
         }

         // if non-strict parsing, may want the extra output
         else {
            if ( handler.flushWhenDone() ) ret = out + flushStream();
            else                           ret = out;
         }
      }
      catch ( IOException e ) {
         log.printStackTrace( e );
         throw new CmdSvcException( e );
      }

      // tune the prompt again, if prompt changes in cisco devices require it
      if ( !ret.endsWith( _prompt ) && !out.endsWith( _prompt ) ) {

         // save old prompt in case it occurs once in a while
         String oldPrompt = _prompt;
         tune();

         if ( handler.isStrictParse() ) {
            String msg =
               "Prompt changed occurred during strict prompt handling: '" +
               oldPrompt + "' -> '" + _prompt + "'";
            if ( Env._err ) log.error( msg );
            throw new CmdSvcException( msg );
         }
         else {
            String msg =
               "Prompt changed occurred during non-strict prompt handling: '" +
               oldPrompt + "' -> '" + _prompt + "'";
            if ( Env._dbg ) log.debug( msg );
            if ( Env._dbg ) log.debug( "Reconnection will happen on next CmdSvc call" );
         }
      }
      
      if ( Env._dbg ) log.debug( "Returning from interact('" + cmd + "'):\n{" + ret + "}" );
      return ret;
   }


   /**
    * See Session.rawWrite( String st ).</p>
    *
    */
   public void rawWrite( String cmd ) throws IOException, CmdSvcException
   {
      if ( Env._ver ) log.verbose( "" );
      try {
         _channel.send( new MsgChan_Data( cmd ) );
         return;
      }
      catch ( Ssh2Exception e1 ) {
         if ( Env._err ) log.printStackTrace( e1 );
         throw new CmdSvcException( e1 );
      }
   }


   /**
    * See Session.rawWrite( byte[] ba ).</p>
    *
    */
   public void rawWrite( byte[] ba ) throws IOException, CmdSvcException
   {
      try {
         _channel.send( new MsgChan_Data( ba ) );
         return;
      }
      catch ( Ssh2Exception e1 ) {
         if ( Env._err ) log.printStackTrace( e1 );
         throw new CmdSvcException( e1 );
      }
   }


   /**
    * See Session.rawWrite( byte b ).</p>
    *
    */
   public void rawWrite( byte b ) throws IOException, CmdSvcException
   {
      rawWrite( new byte[]{b} );
   }


   /**
    * See Session.setTimeout( long timeout ).</p>
    *
    */
   public synchronized void setTimeout( long timeout )
                                     throws CmdSvcException
   {
      if ( Env._dbg ) log.debug( "" );
      if ( _socket != null ) {
         try {
            // The cast truncates. A timeout above Integer.MAX_VALUE wraps, and a negative result
            // makes setSoTimeout throw IllegalArgumentException, which is not caught here.
            _socket.setSoTimeout( (int)timeout );
         }
         catch ( SocketException e ) {
            log.printStackTrace( e );
            throw new CmdSvcException( e );
         }
      }
      // The value is stored even without a socket, and connect() applies it to the new socket.
      _soTimeout = (int)timeout;
   }


   /**
    * This function retrieves the socket read()
    * timeout, and it is only intended for use by the CmdSvc framework.</p>
    *
    */
   public synchronized long getTimeout() throws CmdSvcException
   {
      if ( Env._trace ) log.trace();
      int timeout = -1;
      if ( _socket != null ) {
         try {
            // Per java.net.Socket, 0 means reads never time out.
            timeout = _socket.getSoTimeout();
         }
         catch ( SocketException e1 ) {
            if ( Env._err ) log.printStackTrace( e1 );
            throw new CmdSvcException( e1 );
         }
      }
      else {
         throw new CmdSvcException( "getTimeout() called on a null Socket" );
      }
      return timeout;
   }


   /**
    * Temporary debug function.</p>
    *
    */
   public static void println( Object o )
   {
      System.out.println( o );
   }
}
