/*
 * Represents one channel carried over an SSH2 connection owned by the ChannelMgr, and tracks its
 * flow-control windows in both directions. receive() applies window adjustments at once and queues
 * every other message for read(), readBulk() and request(), which block through the manager when
 * the queue is empty. send() and sendData() cut outgoing payloads to fit the peer's window and
 * maximum packet size, polling every millisecond while that window is used up. init() must run
 * with the peer's open confirmation first, since sends and requests throw while the remote id is
 * null.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;

public class Channel
{
	UInt32 _localId;
	UInt32 _remoteId;

	/**
	 * The local sizes govern what the peer may send us; the remote sizes limit what this side may
	 * send, and _remoteWindowSize falls as data is sent and rises on each WINDOW_ADJUST.
	 */
	int _localInitWindowSize;
	int _localWindowSize;
	int _remoteWindowSize;
	int _localMaxPacketSize;
	int _remoteMaxPacketSize;

	ChannelExitStatus _exitStatus = null;

	MsgQueue _msgQueue = new MsgQueue();
	ChannelMgr _channelMgr;
	HashMap _listeners = new HashMap();
	boolean _closed = false;

	IOException _ioEx = null;

	LogWrapper log;

	Channel( ChannelMgr channelMgr, UInt32 localId ) 
	{
		_channelMgr	= channelMgr;
		_localId	= localId;
		this.log = LogWrapper.instance(this);

		if ( Env._trace )
			log.trace( new StringBuffer()
				.append("Created new Channel: ")
				.append(this)
				.toString() );
	}

	/**
	 * The local window and packet size come from this side's open request, the remote ones and the
	 * peer's channel id from its confirmation; a confirmation without a remote id throws before
	 * any window field is set.
	 */
	void init( MsgChanOpen request, MsgChan_OpenConfirm confirm )
			throws ChannelException
	{
		if ( Env._trace )
			log.trace();

		_remoteId = confirm._remoteId;
		if ( _remoteId == null ) 
			throw new ChannelException( "_remoteId == null" );

		_localInitWindowSize = request._initWindowSize.intValue();
		_localWindowSize	 = _localInitWindowSize;
		_remoteWindowSize 	 = confirm._initWindowSize.intValue();
		_localMaxPacketSize  = request._maxPacketSize.intValue();
		_remoteMaxPacketSize = confirm._maxPacketSize.intValue();
	}

	public ChannelExitStatus exitStatus()
	{
		if ( Env._trace )
			log.trace();

		return _exitStatus;
	}

	public MsgChan [] flush() throws Ssh2Exception, IOException 
	{
		if ( available() > 0 )
			return readBulk();
		else
			return null;
	}

	public int available() throws Ssh2Exception, IOException 
	{
		int avail = _msgQueue.size();
		if ( Env._ver )
			log.verbose( new StringBuffer()
				.append(this)
				.append(" has ")
				.append(avail)
				.append(" messages available")
				.toString() );

		return avail;
	}

	public synchronized MsgChan read() throws Ssh2Exception, IOException 
	{
		return read( 0 );
	}

	public synchronized MsgChan read( long timeout ) throws Ssh2Exception, IOException 
	{
		if ( Env._trace )
			log.trace();

		MsgChan msg = null;

		// Blocking happens only on an empty queue, so a closed channel still hands out messages
		// already queued and throws only once it is drained.
		if ( available() < 1 ) 
		{
			if ( Env._ver )
				log.verbose( new StringBuffer()
					.append(this)
					.append(" has ")
					.append(available())
					.append(" messages in the queue")
					.toString() );

			if ( _closed )
				throw new ChannelException(
						"read() called on a closed channel" );

			if ( Env._ver )
				log.verbose( new StringBuffer()
					.append(this)
					.append(" has no data in the queue, blocking read()")
					.toString() );
			
			_channelMgr.block( this, timeout );
		}

		msg = (MsgChan) _msgQueue.dequeue();
		if ( msg == null )
			return null;

		int dataLen = 0;
		if ( msg._type == MsgType.SSH_MSG_CHANNEL_DATA )
			dataLen = ((MsgChan_Data) msg)._data.valueLength();
		else if ( msg._type == MsgType.SSH_MSG_CHANNEL_EXTENDED_DATA )
			dataLen = ((MsgChan_ExtendedData) msg)._data.valueLength();

		// Consumed data shrinks the local window; once it drops below one maximum packet, a
		// WINDOW_ADJUST grants the initial window size again. With an initial window of 65536 and
		// packets of 32768, reading 40000 bytes leaves 25536, below 32768, so 65536 is added and
		// the window becomes 91072.
		if ( dataLen > 0 )
		{
			_localWindowSize -= dataLen;
			if ( Env._ver )
				log.verbose( new StringBuffer()
					.append("_localWindowSize: ")
					.append(_localWindowSize)
					.toString() );

			int minLocalWinSize = _localMaxPacketSize;
			if ( _localWindowSize < minLocalWinSize )
			{
				// grow the local window by its initial size
				UInt32 addBytes = new UInt32( _localInitWindowSize );
				if ( Env._dbg )
					log.debug( new StringBuffer()
						.append(this).append(" adding ")
						.append(addBytes.intValue()).append(" to window")
						.toString() );
				MsgChan_WindowAdjust adjMsg = 
					new MsgChan_WindowAdjust( _remoteId, addBytes );
				send( adjMsg );

				_localWindowSize += addBytes.intValue();
			}

		}

		return msg;
	}

	public synchronized MsgChan [] readBulk() throws Ssh2Exception, IOException 
	{
		return readBulk( 0 );
	}

	// PRECONDITION: none
	// POSTCONDITION: dequeues available messages; blocks until
	//                a message is available or the timeout expires
	public synchronized MsgChan [] readBulk( long timeout ) 
			throws Ssh2Exception, IOException 
	{
		if ( Env._trace )
			log.trace();

		if ( available() == 0 ) 
		{

			if ( _closed )
				throw new ChannelException(
						"readBulk() called on a closed channel" );

			_channelMgr.block( this, timeout );
		}

		return dequeueAll();
	}

	// PRECONDITION: none
	// POSTCONDITION: returns null if the queue yields nothing,
	//			else drains the queue and returns an array containing
	//				all elements
	private MsgChan [] dequeueAll() throws Ssh2Exception 
	{
		Msg [] msgs = _msgQueue.dequeueAll();
		if ( msgs == null ) return null;

		int len = msgs.length;
		MsgChan[] chanMsgs = new MsgChan[len];

		for (int i = 0; i < len; i++)
			chanMsgs[i] = (MsgChan) msgs[i];

		return chanMsgs;
	}


	/**
	 * Retries tryToSend() with a 1 ms sleep until the whole message is out. send() holds no lock
	 * itself, so between attempts receive() can raise the window through addWindow(). An interrupt
	 * restores the thread's flag and throws InterruptedIOException, possibly after some chunks
	 * were already sent.
	 */
	public void send( MsgChan msg ) throws Ssh2Exception, IOException 
	{
        while ( !tryToSend(msg) ) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException( "send() interrupted" );
				}
        }
	}

	private synchronized boolean tryToSend( MsgChan msg ) throws Ssh2Exception, IOException 
	{
		if ( _closed )
			throw new ChannelException(
					"send() called on a closed channel" );

		if ( _remoteId == null )
			throw new ChannelException( "null _remoteId" );

		if ( msg._type == MsgType.SSH_MSG_CHANNEL_REQUEST )
			throw new ChannelException( 
				"Channel requests cannot use Channel.send(); "
				+ "please use Channel.request() instead" );

		// A message carrying data waits while the peer's window is empty; one without data goes
		// out even then.
		if (_remoteWindowSize <= 0 && msg.getDataLength() > 0)
		{
			return false;
		}

        // An oversized payload goes out piecewise: the chunk from biteOffDataChunk(max) is sent
        // now and returning false makes send() retry with the rest. With a window of 1000 and a
        // packet limit of 32768, max is 1000, so a 2500-byte message takes this branch.
        int max = Math.min(_remoteWindowSize, _remoteMaxPacketSize);
        if (msg.getDataLength() > max)
        {
            sendChunk(msg.biteOffDataChunk(max));
            return false;
        }
        else
        {
            sendChunk(msg);
            return true;
        }
	}

	/**
	 * Charges the chunk's data length against the peer's window and addresses it to the peer's
	 * channel id, running under the lock tryToSend() holds.
	 */
	private void sendChunk( MsgChan chunk ) throws Ssh2Exception, IOException
	{
        _remoteWindowSize -= chunk.getDataLength();
		chunk._channelId = _remoteId;
        _channelMgr.send( chunk );
	}
    
    public void sendData(byte[] buf) throws IOException {
        sendData(buf, 0, buf.length);
    }
    
    /**
     * Sends the bytes as CHANNEL_DATA slices sized by reserveWindow(), sleeping 1 ms whenever no
     * window is left. With a window of 2097152 and a packet limit of 32768, 100000 bytes go out as
     * 32768, 32768, 32768 and 1696. Protocol errors are rethrown as IOException with the original
     * message and stack trace.
     */
    public void sendData(byte[] buf, int ofs, int len) throws IOException {
        int cur;
        int nxt;
        int end;
        int nofBytes;
        
        try {
            end = ofs + len;
            for (cur = ofs; cur < end; cur = nxt) {
                while ((nofBytes = reserveWindow(end - cur)) < 1) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException( "sendData() interrupted" );
                    }
                }
                nxt = cur + nofBytes;
                sendSlice(buf, cur, nofBytes);
            }
        } catch (Ssh2Exception ex) {
            if ( Env._err )
                log.printStackTrace(ex);
            
            IOException ioex = new IOException(ex.getMessage());
            ioex.setStackTrace(ex.getStackTrace());
            throw ioex;
        }
    }

	/**
	 * Subtracts the slice from the window before sendSlice() sends it, so other senders already
	 * see the reduced window; returns 0 when the window is empty.
	 */
	private synchronized int reserveWindow(int want) {
		if (_remoteWindowSize < 1)
			return 0;
		int n = Math.min(Math.min(_remoteWindowSize, _remoteMaxPacketSize), want);
		_remoteWindowSize -= n;
		return n;
	}

	private synchronized void addWindow(int n) {
		_remoteWindowSize += n;
	}

	private synchronized void sendSlice(byte[] buf, int ofs, int len) throws Ssh2Exception, IOException {
        MsgChan msg = new MsgChan_Data(new Ssh2String(buf, ofs, len));
        msg._channelId = _remoteId;

        _channelMgr.send( msg );
    }

	// request() returns true if no verification is requested or the
	// peer answers with CHANNEL_SUCCESS, false on CHANNEL_FAILURE

	public synchronized boolean request( MsgChanReq request ) 
			throws Ssh2Exception, IOException 
	{
		if ( Env._trace )
			log.trace();

		if ( _closed )
			throw new ChannelException( 
					"request() called on a closed channel" );

		if ( _remoteId == null )
			throw new ChannelException( "null _remoteId" );

		request._channelId = _remoteId;

		if ( Env._trace )
			log.trace( new StringBuffer()
				.append(this)
				.append(" sending ")
				.append(request)
				.toString() );
		long startTime = System.currentTimeMillis();
		_channelMgr.send( request );

		// it may be that the sender doesn't care about if
		// the receiver receives and replies properly

		// this returns true if there is no verification request
		if ( ! request._verify )
			return true;

		// this blocks until a SUCCESS or a FAILURE
		// is returned, or the request times out
		long elapsedTime = 0;
		long reqTimeout = request._timeout;
		Msg response = null;
		// A timeout of 0 keeps looping until a reply appears. SUCCESS is searched before FAILURE,
		// and only that reply is pulled from the queue, leaving other messages for read().
		while ( (reqTimeout == 0 || elapsedTime < reqTimeout) 
				&& response == null )
		{
			if ( Env._ver )
				log.verbose("Top of Channel.request() while loop");
			int idx = _msgQueue.indexOf( MsgType.SSH_MSG_CHANNEL_SUCCESS );
			if ( idx == -1 ) 
			{
				idx = _msgQueue.indexOf( 
						MsgType.SSH_MSG_CHANNEL_FAILURE );
			}
			if ( idx != -1 ) 
				response = (MsgChan) _msgQueue.pull( idx );

			if ( response == null ) 
			{
				// Passes the remaining time to block(): with a timeout of 5000 ms and 3200
				// elapsed, block() gets 1800; a timeout of 0 is passed through as 0.
				long timeout = (reqTimeout == 0) 
						? 0 
						: reqTimeout - elapsedTime;
				_channelMgr.block( this, timeout );

				if ( Env._dbg )
					log.debug( new StringBuffer()
						.append("\n\n\t** ")
						.append(this)
						.append(" woke up, _q.size() == ")
						.append(_msgQueue.size())
						.toString() );

				elapsedTime = System.currentTimeMillis() - startTime;
			}
		}

		if ( response == null )
			throw new ChannelException( new StringBuffer()
					.append("No response received for ")
					.append(request)
					.append(" (timeout ==")
					.append(request._timeout)
					.append(")")
					.toString() );

		if ( response._type == MsgType.SSH_MSG_CHANNEL_SUCCESS ) 
		{
			if ( Env._dbg )
				log.debug( new StringBuffer()
					.append(request)
					.append(" was successful")
					.toString() );
			return true;
		} 
		else if (response._type == MsgType.SSH_MSG_CHANNEL_FAILURE) 
		{
			if ( Env._dbg )
				log.debug( new StringBuffer()
					.append(request)
					.append(" failed")
					.toString() );
			return false;
		}

		throw new ChannelException( "Logic error in Channel.request()" );
	}

	/**
	 * WINDOW_ADJUST only raises the peer's window and is never queued; exit-status and exit-signal
	 * requests are recorded for exitStatus() and also queued like any other message.
	 */
	void receive( MsgChan msg )  throws ChannelException 
	{
		if ( msg._type == MsgType.SSH_MSG_CHANNEL_WINDOW_ADJUST )
        {
			int addBytes = ((MsgChan_WindowAdjust)msg)._addBytes.intValue();
            addWindow(addBytes);
			if ( Env._dbg )
				log.debug( new StringBuffer()
						.append("Added ").append(addBytes)
						.append(" bytes to window; new window size: ")
						.append(_remoteWindowSize)
						.toString() );
        }
		else
		{
			if ( msg instanceof MsgChanReq_ExitStatus || msg instanceof MsgChanReq_ExitSignal )
				_exitStatus = new ChannelExitStatus( (MsgChanReq) msg );
			_msgQueue.enqueue( msg );
		}
	}

	// PRECONDITION: none
	// POSTCONDITION: the ChannelMgr closes this channel and the
	//			channel is marked as closed
	public synchronized void close() throws Ssh2Exception, IOException 
	{
		if ( Env._trace )
			log.trace();

		// A second close throws; if the manager's close() throws, _closed stays false.
		if ( _closed )
			throw new ChannelException("close() called twice");

		_channelMgr.close( this );
		_closed = true;
	}

    public String toString()
    {
        return new StringBuffer()
                    .append("Channel[")
                    .append(_localId)
                    .append(":")
                    .append(_remoteId)
                    .append("]")
                    .toString();
    }

	public static void println( Object o ) 
	{
		System.out.println( o );
	}
}
