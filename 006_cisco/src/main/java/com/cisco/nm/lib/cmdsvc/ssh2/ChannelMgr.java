package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Vector;

 /*package*/ class ChannelMgr
      extends    Thread
{
   private    ChannelMap     _channels = new ChannelMap();
   private    Vector         _blocked = new Vector();
   private    Vector         _closed = new Vector();
   private    Ssh2Engine     _engine;
   private    UInt32         _count = new UInt32( 0 );
   private    MsgQueue       _queue = new MsgQueue();
   LogWrapper log = LogWrapper.instance( this );


   ChannelMgr( Ssh2Engine engine )
   {
      _engine = engine;
      start();

   }  // ctor()

   Channel openChannel( MsgChanOpen request )
      throws Ssh2Exception, IOException
   {
      if ( _terminate )
         throw new Ssh2Exception( "Transport has already been closed" );

      if ( Env._trace )
         log.trace();

      UInt32  localId = null;

      synchronized( _count )
      {
         localId = (UInt32)_count.clone();
         _count.increment();
      }

      Channel channel = new Channel( this, localId );
      if ( Env._ver )
         log.verbose( new StringBuffer( ).append( "Putting " ).append( channel )
                                             .append( " into channel map"  ).toString() );

      _channels.put( localId, channel );
      request._channelId = localId;

      _engine.write( request );

      //
      // wait for reply MsgChanOpen_Confirm or MsgChanOpen_Failure
      //
      MsgChan msg = channel.read();

      if ( msg._type == MsgType.SSH_MSG_CHANNEL_OPEN_CONFIRMATION )
      {
         MsgChan_OpenConfirm confirm = (MsgChan_OpenConfirm)msg;
         channel.init( request, confirm );

         if ( Env._dbg )
            log.debug( new StringBuffer( ).append ( channel )
                                           .append ( " opened successfully" )
                                           .toString() );

         return  channel;
      }

      if ( Env._err )
         log.error( new StringBuffer( ).append ( "Received " )
                                    .append ( msg )
                                    .append ( " instead of "
                                              + "SSH_MSG_CHANNEL_OPEN_CONFIRMATION" )
                                    .toString() );

      remove( channel );
      throw new ChannelException( new StringBuffer( ).append( "Unable to open " )
                                                     .append( channel )
                                                     .toString() );
   }  //  openChannel()

   void send( MsgChan msg )
      throws Ssh2Exception, IOException
   {
      if ( _terminate )
         throw new Ssh2Exception( "Transport has already been closed" );

      if ( Env._trace )
         log.trace( new StringBuffer( ).append( "sending " )
                                        .append( msg )
                                        .toString() );

      _engine.write( (MsgEncodeIf)msg );
   }

   void receive( MsgChan msg )
      throws Ssh2Exception
   {
      if ( _terminate && Env._dbg )
         log.debug( "ChannelMgr.receive() called after terminate()" );

      if ( msg == null )
         throw new Ssh2Exception( "ChannelMgr received a null channel message" );

      if ( Env._ver )
         log.verbose( new StringBuffer( ).append( "ChannelMgr.receive(" )
                                        .append( msg._type )
                                        .append( ")" )
                                        .toString() );
      _queue.enqueue( msg );

   }  //  receive()

   synchronized void handleIOException( IOException ex )
      throws Ssh2Exception
   {
      if ( ex instanceof SocketTimeoutException )
      {
         if ( _blocked.isEmpty() )
         {
            //
            // I caught the read timeout from socket, but I wasn't
            // blocked on any channel.
            //
            if ( Env._dbg )
               log.debug( "ChannelMgr received normal SocketTimeoutException" );

            return;
         }

         int len = _blocked.size();
         Channel[] channels = new Channel[ len ];
         _blocked.copyInto( channels );

         for ( int i = 0; i < len; i++ )
         {
            Channel c = channels[i];

            //
            // Note: If one of the blocked Channels below decides to
            //       close itself, it will try to synchronize on the line
            //       above.  But, it will have to wait until we're done
            //       so at least we know that it will still be in our
            //       _blocked collection and haven't been closed/removed.
            //
            //       It doesn't mean, however, that a block Channel might
            //       not get closed between 2 different IOExceptions.
            //
            //       Which is the reason for the code below.
            //
            synchronized( c )
            {
               if ( _blocked.contains( c ) )
               {
                  c._ioEx = ex;
                  if ( Env._dbg )
                     log.debug( new StringBuffer( ).append( "Calling notify() on " )
                                                    .append( c )
                                                    .append( " to throw " )
                                                    .append( ex )
                                                    .toString() );
                  c.notify();
               }
            }
         }
         return;
      }

      Channel[] channels = _channels.toArray();
      if ( channels != null )
      {
         for ( int i = 0; i < channels.length; i++ )
         {
            //
            // Note: A Channel may have been removed from _channels
            //       since the array above was taken, which is the
            //       reason for the check below.
            //
            Channel c = channels[i];
            synchronized( c )
            {
               if ( _channels.contains( c ) )
               {
                  c._ioEx = ex;
                  if ( Env._dbg )
                     log.debug( new StringBuffer( ).append( "Calling notify() on " )
                                                    .append( c )
                                                    .append( " to throw " )
                                                    .append( ex )
                                                    .toString() );
                  c.notify();
               }
            }
         }
         return;
      }

   }  //  handleIOException()


   private boolean   _terminate = false;

   void terminate()
      throws Ssh2Exception
   {
      if ( _terminate )
      {
         if ( Env._dbg )
            log.debug( "Warning: ChannelMgr.terminate() called twice" );
      }
      else
      {
         _terminate = true;

         if ( Env._dbg )
            log.debug( "ChannelMgr.terminate() _terminate flag set" );

         // the thread may be waiting for the queue to get a new message
         // so wake him up
         synchronized ( this )
         {
            notify();
         }
      }

   }  //  terminate()


   private   int  _pollInterval = 2000;

   public void run()
   {
      Msg      m;
      MsgChan  msg;

      while ( ! _terminate )
      {
         //
         // Wait on the ChannelMgr itself until the queue has
         // messages or we get terminated.
         //
         synchronized ( this )
         {
            while ( _queue.size() == 0 && ! _terminate )
            {
               if ( Env._ver )
               {
                  log.verbose( new StringBuffer( ).append( "_blocked.size(): " )
                                                 .append( _blocked.size() )
                                                 .toString() );
                  if ( _blocked.size() > 0 )
                  {
                     Channel c = (Channel)_blocked.firstElement();
                     log.verbose( new StringBuffer( ).append( c )
                                                    .append( ": _msgQueue.size(): " )
                                                    .append( c._msgQueue.size() )
                                                    .toString() );
                  }
               }

               if ( Env._dbgThread )
                  log.verbose( new StringBuffer( ).append( "ChannelMgr.run() is in " )
                                                 .append( Thread.currentThread() )
                                                 .toString() );
               try
               {
                  // wait until something is added to the queue ...
                  // Note: this has to happen inside,
                  //           while( _queue.size() ) {}
                  //           because of missedNotify() problems.
                  if (Env._dbgThread)
                     wait(_pollInterval);
                  else
                     wait();
               }
               catch (Exception e)
               {
                  if ( Env._err )
                     log.printStackTrace( e ); // an interrupt
               }
            } //  while size==0
         } //  synchronized

         if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "ChannelMgr's queue has " )
                                           .append( _queue.size() )
                                           .append( " Msg(s)" )
                                           .toString() );

         if ( Env._dbgThread )
            log.verbose( new StringBuffer( ).append( "ChannelMgr.run() is in " )
                                           .append( Thread.currentThread() )
                                           .toString() );
         m = _queue.dequeue();
         if ( m == null ) {
            // nothing to dispatch, go back to waiting
            continue;
         }
         else  msg = (MsgChan)m;

         UInt32 id = msg._channelId;
         if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "Received a message " )
                                           .append( "for channel with localId == " )
                                           .append( id )
                                           .toString() );

         Channel channel = _channels.get( id );
         if ( channel == null )
         {
            if ( Env._err )
                        log.printStackTrace( new ChannelException(
                                                new StringBuffer( ).append( "Invalid Channel id " )
                                                        .append( id.intValue() )
                                                        .toString() ) );
            continue;
         }

         if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "Putting a message into "
                                                              + "queue of " )
                                           .append( channel )
                                           .toString() );

         try
         {
            channel.receive( msg );
         }
         catch ( ChannelException e )
         {
            if ( Env._err )
               log.printStackTrace( e );
         }

         //
         // Now, send the rest of the messages already queued up
         // for this Channel.
         //
         for ( MsgChan tmpMsg = (MsgChan)_queue.peek();
               tmpMsg != null &&
               tmpMsg._channelId.equals( channel._localId )  ;
               tmpMsg = (MsgChan)_queue.peek() )
         {
            msg = (MsgChan) _queue.dequeue();

            if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "Putting a "
                                                     + "message into "
                                                     + "queue of " )
                                                     .append(
                                                     channel )
                                                     .toString() );

            try
            {
               channel.receive( msg );
            }
            catch ( ChannelException e )
            {
               if ( Env._err )
                  log.printStackTrace( e );
            }
         }  //  for all queued msgs for this Channel

         //
         // Note: This 'synchronized' below is just for thread-safe
         //       access to the Channel's blocked state.
         //
         synchronized( channel )
         {
            if ( _blocked.contains( channel ) )
            {
               if ( Env._ver )
               {
                  log.verbose( new StringBuffer( ).append( channel )
                                                 .append( " is currently blocked" )
                                                 .toString() );
               }
               _blocked.remove( channel );

               if ( Env._dbg )
                  log.debug( new StringBuffer( ).append( "Calling notify() on " )
                                                 .append( channel )
                                                 .toString() );
               channel.notify();

               if ( Env._ver )
                  log.verbose( "Returned from channel.notify()" );
            }
            else if ( Env._ver )
               log.verbose( new StringBuffer( ).append( "Received data for "  +
                                                        "unblocked channel: " )
                                              .append( channel )
                                              .toString() );
         } // synchronized

      } // while

      //
      // We must have been terminated ...
      // ... notify() all the blocked Channel-s.
      //

      int len = _blocked.size();
      Channel[] channels = new Channel[ len ];
      _blocked.copyInto( channels );

      for ( int i = 0; i < len; i++ )
      {
         Channel c = channels[i];
         //
         // Note: Again, here we need to be sure that a
         //       Channel hasn't been closed between
         //       the above len = _blocked.size()
         //       and here.
         //
         synchronized( c ) {
            c.notify();
         }
      }

      if ( Env._dbg )
         log.debug( "ChannelMgr thread terminating..." );

   }  //  run()

   void block( Channel channel , long timeout )
      throws Ssh2Exception, IOException
   {
      if ( _terminate )
         throw new Ssh2Exception( "Transport has already been closed" );

      if ( Env._dbg )
         log.debug( "" );

      if ( Env._ver )
         log.verbose(new StringBuffer ().append( "block() is in " )
                                        .append(  Thread.currentThread() )
                                        .toString() );
      //
      // This synchronization should be fine.  While we're waiting,
      // the wait() releases the lock on the channel so the
      // ChannelMgr thread can come back and do a notify().
      //
      if ( Env._ver )
         log.verbose( "Right before 'synchronized( channel )'" );

      synchronized( channel )
      {
         if ( channel._ioEx != null )
         {
            if ( Env._err )
               log.error( new StringBuffer( ).append( "Attempt to use " )
                                              .append( channel )
                                              .append( " during IOException handling" )
                                              .toString() );

            IOException ex = channel._ioEx;
            channel._ioEx = null;
            throw ex;
         }

         if ( Env._ver )
            log.verbose( "Right after 'synchronized( channel )'" );

         if ( _blocked.contains( channel ) )
         {
            throw new ChannelException( new StringBuffer( ).append( channel )
                                                           .append( " is already "
                                                                    + "in a blocked "
                                                                    + "state" )
                                                           .toString() );
         }
         else
            _blocked.add( channel );

         if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "Right before " )
                                           .append( "'channel.wait(" )
                                           .append( timeout )
                                           .append( ")" )
                                           .toString() );

         try
         {
            channel.wait( timeout );
         }
         catch ( InterruptedException e )
         {
            if ( Env._err )
               log.printStackTrace( e );

            throw new ChannelException( e );
         }
         if ( Env._ver )
            log.verbose( new StringBuffer( ).append( "Right after " )
                                           .append( "'channel.wait(" )
                                           .append( timeout )
                                           .append( ")" )
                                           .toString() );

         if ( Env._ver )
            log.verbose( new StringBuffer ().append( channel ).append( " woke up" ).toString() );

         if ( _terminate )
            throw new Ssh2Exception( "SSH2 Connection terminated" );

         _blocked.remove( channel );

         //
         // Since we executed the above wait/notify block, we have
         // no guarantee that one day, we won't get interrupted by
         // an IOException that occurs in the ChannelMgr.
         //
         // The following code takes care of that.
         //
         if ( channel._ioEx != null )
         {
            if ( Env._err )
               log.error( new StringBuffer( ).append( "IOException received during " )
                                              .append( "block() of " )
                                              .append( channel )
                                              .toString() );

            IOException ex = channel._ioEx;
            channel._ioEx = null;
            throw ex;
         }
      }

      if ( _closed.contains( channel ) )
      {
         //
         // _closed contains all Channel-s which a client has
         // tried to forceClose(), i.e. while they were still
         // blocked.
         //
         // The forceClose() worked locally, but as long as
         // we're still in a blocked state, we could not send
         // a MsgChan_Close.
         //
         // By technically violating the protocol, we risk
         // running into unknown problems, but usually, this
         // is just the way we have to do things.
         //
         if ( Env._dbg )
            log.debug( new StringBuffer( ).append( channel )
                                           .append( " marked for termination" )
                                           .toString() );

         channel.close();

         _closed.remove( channel );
      }
   }  //  block()

   //
   // Any one of the other Channel*Stream classes could have
   // been closed locally, so we need to make sure that the
   // transmittion of the MsgChan_Eof / MsgChan_Close messages
   // is done atomically.
   //
   void close( Channel channel )
      throws Ssh2Exception, IOException
   {
      if ( _terminate )
         throw new Ssh2Exception( "Transport has already been closed" );

      if ( Env._trace )
         log.trace( new StringBuffer( ).append( "Closing " )
                                        .append( channel )
                                        .toString() );

      if ( _blocked.contains( channel ) )
         throw new ChannelException( "close() called on a blocked channel" );
      else if ( ! _channels.contains( channel ) )
         throw new ChannelException( new StringBuffer( ).append( channel )
                                                        .append( " has been removed "
                                                                 + "from _channels list" )
                                                        .toString() );

      //
      // If all Channel's substreams get closed (in different threads)
      // at about the same time, then any of them will be trying to
      // transmit the MsgChan_Eof / MsgChan_Close messages.
      //
      // It is conceiveable that both of the messages might not make
      // it out of the JVM before a Channel gets removed.
      //
      // More importantly, it's possible for _engine.write( eof ) &
      // _engine.write( close ) to be in the middle of writing each
      // other's output, thus hosing the connection's transport.
      //
      // To protect against that, we'll synchronize( channel ).
      //
      synchronized( channel )
      {
         UInt32 remoteId = channel._remoteId;
         //
         // Upon closing a Channel, I should send an MsgChan_Eof first
         // and then send MsgChan_Close.
         //
         MsgChan_Eof eof = new MsgChan_Eof( remoteId );
         if ( Env._dbg )
            log.debug( new StringBuffer( ).append( channel )
                                           .append( " sending " )
                                           .append( eof )
                                           .toString() );
         _engine.write( eof );

         //
         // This sends a MsgChan_Close, which has the same effect as
         // a remote close.
         //
         MsgChan_Close close = new MsgChan_Close( remoteId );
         if ( Env._dbg )
            log.debug( new StringBuffer( ).append( channel )
                                           .append( " sending " )
                                           .append( close )
                                           .toString() );
         _engine.write( close );

         MsgQueue queue = channel._msgQueue;
         queue.indexOf( MsgType.SSH_MSG_CHANNEL_CLOSE );

         remove( channel );

      }  //  synchronized

   }  //  close()

   private void remove( Channel channel )
      throws ChannelException
   {
      Object o = _channels.remove( channel._localId );

      if ( o == null )  // sanity check;
         throw new ChannelException( new StringBuffer( ).append( channel )
                                                        .append( " has already been removed" )
                                                        .toString() );
   }

   void forceClose( Channel channel )
      throws Ssh2Exception, IOException
   {
      if ( _terminate )
         throw new Ssh2Exception( "Transport has already been closed" );

      if ( Env._trace )
         log.trace( new StringBuffer( ).append( "Forced close on " )
                                        .append( channel )
                                        .toString() );
      //
      // There will be a horrible lock in place, where a
      // Channel*Input Stream is blocked and is expecting
      // the ChannelMgr to unblock it.
      //
      // If that same Stream gets closed, in a different
      // scenario, the part of the protocol that should
      // be sending messages is blocked, waiting for the
      // Stream to get unblocked.
      //
      // The ony way out was to allow a forced shutdown
      // of that Stream, which will release the lock on
      // the ChannelMgr.  That's what forceClose() does.
      //
      if ( ! _blocked.contains( channel ) )
      {
         close( channel );
      }
      else
      {
         _closed.add( channel );
         //
         //   ... send a 'close' request from within block()
         //       once the current thread is notified()
         //
      }

   }  //  forceClose()


   public static void println( Object o )
   {
      System.out.println( o );
   }

} /*-- class ChannelMgr ------------------------------------------------*/
