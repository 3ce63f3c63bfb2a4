package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.crypto.Cipher;

/**
 * Core of the SSHv2 implementation.  Handles version string exchange, begins
 * key exchange, starts run() thread to process queued messages received on
 * the socket's InputStream.
 */
public class Ssh2Engine extends Thread {

    private Socket    _sock;
    private StreamPair   _streams;
    private AuthMgr   _authMgr;
    private AuthProviderIf _authProvider;
    private ChannelMgr _channelMgr;

    private byte[]       _sessionId;

    private Ssh2String      _V_C;
    private Ssh2String      _V_S;
    private Ssh2String     _I_C;
    private Ssh2String     _I_S;

    private KexAlgo     _kexAlgo;
    private KeyAlgo     _keyAlgo;
    private CipherAlgo  _inCipher;
    private CipherAlgo  _outCipher;
    private MacAlgo     _inMac;
    private MacAlgo     _outMac;


    /**
     * Return a byte array that represents this engine's session ID
     *
     * @return a byte array that represents this engine's session ID
     */
    byte[] getSessionId() {
        // return copy of _sessionId
        int len = _sessionId.length;
        byte[] ba = new byte[len];
        System.arraycopy(_sessionId, 0, ba, 0, len);
        return ba;
    }


    private MsgQueue  _queue = new MsgQueue();
    private Buffer   _buf = Buffer.checkout();
    private Object   _readLock = new Object();
    private Object   _writeLock = new Object();

    LogWrapper log = LogWrapper.instance(this);

    
    /**
     *
     * @param authProvider A client-supplied implementation of
     * com.cisco.nm.lib.cmdsvc.ssh2.AuthProviderIf
     */
    public Ssh2Engine(AuthProviderIf authProvider) {
	_authProvider = authProvider;
    }


    /**
     * Starts the connection.  Basically it
     * ensures that the socket is already connected, and that the remote end
     * support an SSH2 version that is compatible with our own.
     *
     * @param sock The sock created and connect()'ed by the client.
     *
     * @exception Ssh2Exception on any SSH-level error
     */
    public synchronized void connect(Socket sock)
	throws Ssh2Exception, IOException {

	// A socket that was already rejected or closed cannot be reused through this engine.
	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}

	if ( Env._trace ) log.trace();

	// The caller must connect the socket first. This class never connects it.
	if ( !sock.isConnected() ) {
	    throw new Ssh2Exception("Socket has not been connected");
	}

	_sock = sock;
	_streams = new StreamPair(_sock);

	verifyVersion();
    }


    ////////////////////////////////////////////////////////////////////
    // Core Engine Stuff
    ////////////////////////////////////////////////////////////////////
    /**
     * Write the supplied bytes the socket's output stream. From client
     * standpoint, this will generally be a higher-level protocol msg.
     */
    public synchronized void write(MsgEncodeIf msg) throws Ssh2Exception, IOException {
	// All writes go through this monitor, so messages from different callers are never
	// interleaved.
	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}
	synchronized( _writeLock ) {
	    _streams.write(msg);
	}
    }
	

    /**
     * Returns the next SSH2 status message on the queue.  If no message is
     * available, it's as-good-as a blocking read - i.e. the read itself blocks...
     * Higher-level protocol messages are read from the individual channels - 
     * see Ssh2Engine.openChannel()
     *
     * @return the next queued status message
     */
    public synchronized Msg read() throws Ssh2Exception, IOException {
	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}
	    
	// if queue is empty, wait for it to be non-empty
	if ( _queue.isEmpty() ) {
	    if ( Env._ver ) log.verbose("attempting to get monitor on _readLock");
	    
	    // read() keeps this engine's monitor while waiting here. write(), openChannel(),
	    // disconnect() and authenticate() therefore block until the reader thread delivers a
	    // message.
	    synchronized( _readLock ) {


		if ( Env._ver ) 
		    log.verbose("Ssh2Engine.read() is in "
				   + Thread.currentThread());

		if ( Env._ver ) log.verbose("calling _readLock.wait()");
		try {

		    while ( _queue.isEmpty() && !_terminate ) {
			_readLock.wait();
		    }
	

		} catch (InterruptedException e) {
		    if ( Env._err )   log.printStackTrace(e);
		    throw new Ssh2Exception(e);
		}
	    }
	    
	    if ( Env._ver ) log.verbose("read() woke up");
	}
	    
	// A wake-up that finds no message means the transport has closed, and only this call fails.
	if ( _queue.isEmpty() ) {
	    log.printStackTrace(new Ssh2Exception("Queue is still empty after waking up!"));
	    throw new Ssh2Exception("Transport has already been closed");
	}
	
	return _queue.dequeue();
    }


    /**
     * Performs key exchange, starts the run() thread and then
     * authenticates using the authProvider supplied by the client.
     *
     * @return true if authentication completed successfully, false otherwise.
     */
    public synchronized boolean authenticate() throws Ssh2Exception, IOException {

	if ( Env._trace ) log.trace();

	// The AuthMgr is created only once and reused if authenticate() is called again.
	if ( _authMgr == null ) {
	    _authMgr = new AuthMgr(this);
	}

	exchangeKeys();


	initAlgos();
	// start() comes after initAlgos(), so the reader thread's first readPacket() already uses the
	// negotiated ciphers and MACs. Thread.start() throws IllegalThreadStateException on a second
	// call, so authenticate() can succeed only once per engine.
	start();  // start the run() thread after encryption begins


	return _authMgr.authenticate(_authProvider);
    }

    
    /**
     * Opens a channel using the supplied channel-open message.
     *
     * @return A connected Channel object
     */

    public synchronized Channel openChannel(MsgChanOpen msg)
	throws Ssh2Exception, IOException {
	
	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}

	if ( Env._trace )
	    log.trace("openChannel('"+msg._name+"')");
	
	// The channel manager is created on the first openChannel(). Until then, reader-thread I/O
	// errors are not forwarded to any channel, and channel messages have no handler.
	if ( _channelMgr == null ) {
	    _channelMgr = new ChannelMgr(this);
	}

	return _channelMgr.openChannel(msg);
    }
	    


    ////////////////////////////////////////////////////////////////////
    // Internal Stuff
    // TODO: consider wrapping up all of the read'ing logic / code
    //       into its own class
    ////////////////////////////////////////////////////////////////////

    private boolean          _terminate = false;
    private boolean          _terminated = false;    
    private int              _pollInterval = 2000;


    /**
     * While _terminate == false, listens for new packets using
     * blocking reads.  When it receives some, it'll classify it as
     * either a status message, or channel message.  If it's a status
     * msg, it'll be queue'd.  If it's a channel msg, the appropriate
     * channel object will handle it.
     */
    public void run() {

	// run() is normally started only by authenticate(). An engine that has already terminated only
	// logs and returns.
	if ( _terminated ) {
	    if ( Env._err ) {
		log.printStackTrace(new Ssh2Exception("Transport has already been closed"));
	    }
	    return;
	}

	if ( Env._trace )
	    log.trace("Ssh2Engine Thread starting");



    	// TODO: get rid of variable buf, use _buf instead
    	Buffer buf = Buffer.checkout();

    	try {
    	while (!_terminate) {

	    if ( Env._ver ) log.verbose("In Ssh2Engine's run() while block");

	    if ( Env._ver ) 
		    log.verbose("_queue.size() == "+_queue.size());
	    if ( Env._ver && _queue.size() > 0 ) {
		log.verbose("_queue contents:");
		Msg[] msgs = _queue.peekAll();
		int len = msgs.length;
		Msg msg;
		for ( int i=0; i<msgs.length; i++ ) {
		    msg = msgs[i];
		    log.verbose(i + ": " + msg._type);
		}
	    }
	    

	    if ( Env._dbgThread ) {
		log.verbose("Ssh2Engine.run() is in "
			       + Thread.currentThread());
	    }

	    // The same checked-out buffer is cleared and reused for every packet.
	    buf.clear();
	    Msg msg = null;  
	    Packet p = null;
	    
	    // In thread-debug mode, reads time out after _pollInterval (2000 ms), so the loop wakes
	    // regularly to recheck _terminate. The caller's socket timeout is restored after each
	    // read.
	    if ( Env._dbgThread ) {
	    	// Use a timed read()
	    	int origTimeout = 0;
	    	try {

	    	    origTimeout = _sock.getSoTimeout();
	    	    _sock.setSoTimeout(_pollInterval);
	    	} catch (SocketException e) {

	    	    if ( Env._err )   log.printStackTrace(e);
	    	}

	    	try {

	    	    p = _streams.readPacket();
    	    	} catch (SocketTimeoutException e) {
	    	    // ignore, loop back through to check for termination
	    	}

	    	try {

	    	    _sock.setSoTimeout(origTimeout);
	    	} catch (SocketException e) {

	    	    if ( Env._err )   log.printStackTrace(e);
	    	}

	    } else {

	    	try {
	    	    p = _streams.readPacket();
		
    	    	} catch (SocketTimeoutException e) {

	    	    if ( Env._ver ) log.verbose("Informational Stack Trace:\n");
	    	    if ( Env._ver ) log.printStackTrace(e);
		
	    	    if (_channelMgr != null) {
		        _channelMgr.handleIOException(e);
	    	    } 
    	    	} catch (IOException e) {

	    	    if ( Env._err )  log.error("Received "+e+" from the socket");
	    	    if ( Env._err )   log.printStackTrace(e);
	    	    
		    if (_channelMgr != null) {
		        _channelMgr.handleIOException(e);
	    	    } 
	    	    
	    	    _terminate = true;
	    	} catch (Ssh2Exception e) {
        	    // verify that we were in the process of exiting run()
		    if  (_terminate) {
	    		if (Env._dbg) {
	    	    		log.debug("Expected Ssh2Exception stacktrace:");
		    		log.printStackTrace(e);
	    		}
		    } else {
	    		if (Env._err) {
	    	    		log.error("Unexpected Ssh2Exception stacktrace:");
			        log.printStackTrace(e);
	    		}
		    
	    		if (Env._err) {
	    	            log.error("Terminating Ssh2Engine.run()...");
	    	    	}
		    	_terminate = true;
	            }
    	    	}
	    }
	
	
	    if ( p != null ) {
	    	buf.put(p._payload);
	    	msg = Msg.parse(buf);
	    }
	
	    if ( msg != null ) {
	    	int code = msg._type._code;
		// Codes 90 to 100 are the SSH connection-protocol channel messages. They go to the channel
		// manager, and every other message type goes through handleMsg().
		if ( code >= 90 && code <= 100 ) {
		    // delegate to Ssh2Engine._channelMgr
		    _channelMgr.receive((MsgChan)msg);

		    // Wakes a thread waiting on the channel manager's monitor for channel data.
		    synchronized (_channelMgr) {
		        _channelMgr.notify();
		    }

	    	} else {
		    if ( Env._ver ) log.verbose("Calling handleMsg()");
		
		    // handle non-channel messages here
		    handleMsg(msg);
		
	        }
	    }


	    // so that any waiting read() code will know that
	    // there's a new message ready to read
	    if ( !_queue.isEmpty() ) {
	    	if ( Env._ver )
	            log.verbose("Ssh2Engine's queue.size() == "+_queue.size());
		if ( Env._ver ) log.verbose("Notifying read lock");
		// Pairs with the wait() in read(). Only one waiting reader is woken per loop pass.
		synchronized( _readLock ) {
		    _readLock.notify();
		}
	    }

	} // end while !_terminate

	} // end try	
	catch (Exception e) {
	    log.printStackTrace(e);
	}

	// Wake any read() waiting on _readLock so it releases the engine monitor before cleanup().
	// _terminated is set first, so public calls fail fast instead of meeting a null _streams.
	_terminate = true;
	_terminated = true;
	synchronized( _readLock ) {
	    _readLock.notifyAll();
	}
	try {
	    cleanup();
	} catch (Exception e) {
	    log.printStackTrace(e);
	}
	Buffer.checkin(buf);

	if (Env._dbg) {
    		log.debug("Ssh2Engine thread terminating...");
	}

    } // end run()
    

    /**
     * Handles non-channel messages: KEXINIT starts a new key exchange,
     * IGNORE is dropped and everything else is queued.
     */
    private void handleMsg(Msg msg) throws Ssh2Exception, IOException {
	
	if ( Env._dbg )
	    log.debug("handleMsg("+msg+")");

	// A KEXINIT arriving on the reader thread starts a re-key from that thread. It runs the whole
	// exchange inline, and no other packet is read until new keys are installed.
	if ( msg._type == MsgType.SSH_MSG_KEXINIT ) {
	    synchronized( _writeLock ) {
		exchangeKeys((Msg_KexInit)msg);
		initAlgos();
	    }
	} else if ( msg._type != MsgType.SSH_MSG_IGNORE ) {
	    _queue.enqueue(msg);
	}
    }


    public synchronized void disconnect(DisconnectReason reason)
	throws Ssh2Exception, IOException {

	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}

	if ( Env._trace ) log.trace();

        Msg_Disconnect msg = new Msg_Disconnect(reason);
	write(msg);

	// Setting _terminate before cleanup() lets the reader thread treat the exception from the
	// closed stream as expected and leave its loop.
	_terminate = true;
	_terminated = true;
	cleanup();
    }

    private synchronized void cleanup() throws Ssh2Exception, IOException {
	if ( Env._trace ) log.trace();

	if ( _channelMgr != null ) {
	    _channelMgr.terminate();
	}
	if ( _streams != null ) {
	    // Setting _streams to null makes a second cleanup(), from run() after disconnect(), skip
	    // closing again.
	    _streams.close();
	    _streams = null;
	    Buffer.checkin(_buf);
	}
    }
    
    
    /**
     * Grabs the first available bytes from the socket's input stream (which
     * should be the version string), and ensures that they claim to be SSH2
     * compatible.
     */
    private void verifyVersion() throws Ssh2Exception, IOException {
	// A single read of up to 255 bytes must return the whole version line. If it returns nothing
	// or end of stream, the empty string fails the check below.
	byte[] ba = new byte[255];
	
	int count = _streams.read(ba);
	String versionStr = null;
	if ( count > 0 ) {
	    versionStr = new String(ba, 0, count).trim();
	} else {
	    versionStr = "";
	}

	if ( Env._dbg )
	    log.debug("SSH version string from device: '"+versionStr+"'");
	
	_V_S = new Ssh2String(versionStr);

	// Minimal version string checking
	if ( versionStr.toUpperCase().indexOf("SSH-2.0") == -1 &&
	     versionStr.toUpperCase().indexOf("SSH-1.99") == -1 ) {
	    // A rejected version closes the streams and marks the engine terminated, so later calls
	    // throw "Transport has already been closed".
	    _streams.close();
	    _terminated = true;

	    throw new Ssh2Exception("Unsupported SSH: " + versionStr.trim());
	}

	if ( Env._dbg )
	    log.debug("Server SSH version is compatible");

	String localVer = "SSH-2.0-CmdSvc";
	_streams.write((localVer+"\n").getBytes());
	_streams.flush();

	// V_C is stored without the line terminator that was written, as the key-exchange hash
	// requires. V_S is trimmed for the same reason.
	_V_C = new Ssh2String(localVer);
    }
    

    private void exchangeKeys() throws IOException, Ssh2Exception {
	exchangeKeys(null);
    }

    /**
     * Needs to do the following:<OL> <LI>Compose and send our SSH_MSG_KEXINIT
     * <LI>If no server SSH_MSG_KEXINIT was supplied, read it from the
     * socket</LI> <LI>Run the negotiated key exchange</LI>
     * <LI>Output SSH_MSG_NEWKEYS</LI>
     * <LI>Wait for SSH_MSG_NEWKEYS from the server</LI> </OL>
     *
     * @param sKexInit serverKexInit might be null, if the server is
     * stricly conforming.  This hints that exchangeKeys() will need
     * to block on this input stream to get it once C_KEXINIT has been
     * sent.
     */
    private void exchangeKeys(Msg_KexInit sKexInit)
	throws IOException, Ssh2Exception {

	Msg_KexInit cKexInit = new Msg_KexInit();
	// I_C must hold the exact KEXINIT bytes sent, because the key exchange hashes them.
	// Re-encoding later could give different bytes and a mismatched H.
	_I_C = new Ssh2String(cKexInit.encode());

	
	Packet pack = Packet.create(_I_C.value(), 8);
	_streams.write(pack);

	// A null sKexInit means this side starts the exchange and must read the server's KEXINIT
	// itself. On a server-started re-key, handleMsg() has already parsed it.
	if ( sKexInit == null ) {
	    // need to read off of socket input stream
	    pack = _streams.readPacket();
	    Msg msg = Msg.parse(pack._payload);
	    if ( msg._type != MsgType.SSH_MSG_KEXINIT ) {
	
		// TODO: use handleMsg(msg) here?
		throw new Ssh2Exception("Received "+msg+" instead of KEXINIT");
	    }
	    sKexInit = (Msg_KexInit)msg;
	}

	// The server's KEXINIT is kept as received for the exchange hash. It is also what
	// remoteWillSendGuess() inspects.
	_I_S = new Ssh2String(sKexInit._I_S);
	setAlgos(cKexInit, sKexInit);

	if ( Env._dbg )
	    printAlgos();


	// reject this connection if the remote end indicated that
	// it will send a guessed KEX packet
	if ( remoteWillSendGuess(_I_S) ) {
	    // The connection is refused even though the negotiated algorithms were already set.
	    throw new Ssh2Exception("Guessed KEX packets not supported");
	}

	_kexAlgo.init(_V_C, _V_S, _I_C, _I_S, _keyAlgo);
	// This method will write to and read from the socket
	_kexAlgo.exchange(_authProvider, _streams);


	// Send SSH_MSG_NEWKEYS
	Buffer buf = Buffer.checkout();
	buf.clear();
	buf.put(MsgType.SSH_MSG_NEWKEYS);
	pack = Packet.create(buf.getBytes(), 8);
	Buffer.checkin(buf);

	_streams.write(pack);

	// wait for the server to send NEWKEYS
	pack = _streams.readPacket();
	if ( pack.getType() != MsgType.SSH_MSG_NEWKEYS ) {
	    throw new Ssh2Exception("Expected: SSH_MSG_NEWKEYS; Received: "
				    + pack.getType());
	}

	if ( Env._dbg )
	    log.debug("Received SSH_MSG_NEWKEYS");

	// If we get here, both send and receive keys have been negotiated.
	// Encrypted transport can now begin...
    }


    /** Return the IP address with which this Ssh2Engine object is
     * communicating.
     *
     * @return An IP addresss, or null if not connected
     */
    public InetAddress getHostIp() throws IOException {
	if (Env._trace) log.trace();
	// Null until connect() has accepted a socket.
	if ( _sock == null ) {
	    return null;	    
	}
	return _sock.getInetAddress();
    }


    /**
     * Grab the client and server SSH_MSG_KEXINIT contents, and fill in the
     * instance vars pertaining to proposed algorithms.
     *
     * @param cmsg This client's original KEXINIT message
     * @param smsg The server's reply KEXINIT message
     */
    private void setAlgos(Msg_KexInit cmsg, Msg_KexInit smsg)
	throws Ssh2Exception {

	if (Env._trace) log.trace("setAlgos()");

	Ssh2String   cKexStr = cmsg._kexAlgo;
	String[] cKexSA = cKexStr.tokenize(",");
	Ssh2String   sKexStr = smsg._kexAlgo;
	String[] sKexSA = sKexStr.tokenize(",");
	
	String[] mutualKexAlgos = StrUtil.findMatching(cKexSA, sKexSA);
	if ( mutualKexAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching KEX Algorithms; client(" +
	        cKexStr + "), server(" + sKexStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual Key Exchange Algorithms: "
			   + StrUtil.toString(mutualKexAlgos));
	
	// Each category takes element 0 of the mutual list, and a null list aborts the negotiation.
	// Since this side is the client, client-to-server algorithms become the _out* fields and
	// server-to-client ones the _in* fields.
	_kexAlgo = KexAlgo.getAlgo(mutualKexAlgos[0]);



	Ssh2String   cKeyStr = cmsg._serverHostKeyAlgo;
	String[] cKeySA = cKeyStr.tokenize(",");
	Ssh2String   sKeyStr = smsg._serverHostKeyAlgo;
	String[] sKeySA = sKeyStr.tokenize(","); 
	
	String[] mutualKeyAlgos = StrUtil.findMatching(cKeySA, sKeySA);
	if ( mutualKeyAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching Host Key Algorithms; client(" +
		cKeyStr + "), server(" + sKeyStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual Host Key Algorithms: "
			   + StrUtil.toString(mutualKeyAlgos));
	_keyAlgo = KeyAlgo.getAlgo(mutualKeyAlgos[0]);




	Ssh2String   cCiphStr = cmsg._encryptAlgoClientToServer;
	String[] cCiphSA = cCiphStr.tokenize(",");
	Ssh2String   sCiphStr = smsg._encryptAlgoClientToServer;
	String[] sCiphSA = sCiphStr.tokenize(",");

	String[] mutualCiphAlgos = StrUtil.findMatching(cCiphSA, sCiphSA);
	if ( mutualCiphAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching client->server cipher algorithms; client(" +
		cCiphStr + "), server(" + sCiphStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual client->server Cipher Algorithms: "
			   + StrUtil.toString(mutualCiphAlgos));
	// Outgoing traffic from this client uses the client-to-server choice.
	_outCipher = CipherAlgo.getAlgo(mutualCiphAlgos[0]);


	cCiphStr = cmsg._encryptAlgoServerToClient;
	cCiphSA = cCiphStr.tokenize(",");
	sCiphStr = smsg._encryptAlgoServerToClient;
	sCiphSA = sCiphStr.tokenize(",");

	mutualCiphAlgos = StrUtil.findMatching(cCiphSA, sCiphSA);
	if ( mutualCiphAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching server->client cipher algorithms; server(" +
		sCiphStr + "), client(" + cCiphStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual server->client Cipher Algorithms: "
			   + StrUtil.toString(mutualCiphAlgos));
	// Incoming traffic uses the server-to-client choice.
	_inCipher = CipherAlgo.getAlgo(mutualCiphAlgos[0]);



	Ssh2String   cMacStr = cmsg._macAlgoClientToServer;
	String[] cMacSA = cMacStr.tokenize(",");
	Ssh2String   sMacStr = smsg._macAlgoClientToServer;
	String[] sMacSA = sMacStr.tokenize(",");

	String[] mutualMacAlgos = StrUtil.findMatching(cMacSA, sMacSA);
	if ( mutualMacAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching client->server MAC algorithms; client(" +
		cMacStr + "), server(" + sMacStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual client->server Cipher Algorithms: "
			   + StrUtil.toString(mutualMacAlgos));
	_outMac = MacAlgo.getAlgo(mutualMacAlgos[0]);


	cMacStr = cmsg._macAlgoServerToClient;
	cMacSA = cMacStr.tokenize(",");
	sMacStr = smsg._macAlgoServerToClient;
	sMacSA = sMacStr.tokenize(",");

	mutualMacAlgos = StrUtil.findMatching(cMacSA, sMacSA);
	if ( mutualMacAlgos == null ) {
	    throw new Ssh2Exception(
		"No matching server->client MAC algorithms; server(" +
		sMacStr + "), client(" + cMacStr +")");
	}
	if ( Env._dbg )
	    log.debug("Mutual server->client Cipher Algorithms: "
			   + StrUtil.toString(mutualMacAlgos));
	_inMac = MacAlgo.getAlgo(mutualMacAlgos[0]);
    }
    

    /**
     * Initializes the negotiated encryption, mac algos
     */
    private void initAlgos() throws Ssh2Exception {

	MPInt K = _kexAlgo.getK();
	Ssh2String    H = _kexAlgo.getH();
	
	// Only the H from the first key exchange becomes the session ID. Re-keys keep it, so every
	// later key derivation still mixes in the first exchange's H.
	if ( _sessionId == null ) {
	    // H value from first KEX is used as _sessionId for subsequent re-keyings
	    _sessionId = H.value();
	}
	
	if ( Env._dbg )
	    log.debug("_sessionId: " + _sessionId);
	if ( Env._ver )
	    log.verbose("H.encode():\n"+StrUtil.toHexString(H.encode(), 20));
	if ( Env._ver )
	    log.verbose("H.value():\n"+StrUtil.toHexString(H.value(), 20));
	if ( Env._ver )
	    log.verbose("sessionId:\n"+StrUtil.toHexString(_sessionId, 20));
	

	HashAlgo hash = _kexAlgo.getHashAlgo();
	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	// The letters 'A' to 'F' (0x41 to 0x46) select which key is derived. As the client, this side
	// takes 'A', 'C' and 'E' for outgoing data and 'B', 'D' and 'F' for incoming. Swapping them
	// would make the two ends disagree on every key.
	hash.update((byte)0x41); // lowercase letters are 0x61
	hash.update(_sessionId);
	
	// this is the IV used in the this connection for transmitted packets		
	byte[] outIV = hash.digest();
	if ( Env._ver )
	    log.verbose("\noutIV:\n" + StrUtil.toHexString(outIV, 20));
	
	
	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	hash.update((byte)0x42);
	hash.update(_sessionId);
	
	// this is the IV used in the connection for received packets		
	byte[] inIV = hash.digest();
	if ( Env._ver )
	    log.verbose("\ninIV:\n" + StrUtil.toHexString(inIV, 20));
	

	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	hash.update((byte)0x43);
	hash.update(_sessionId);

	// this is the cipher key used in the this connection for transmitted
	// packets		
	byte[] outCiphKey = hash.digest();

	
	// If one digest is shorter than the cipher key, the key is extended by hashing K, H and all
	// key bytes so far, then appending the result. It grows one digest at a time: with a 20-byte
	// digest and a 24-byte key size, it ends at 40 bytes after one extra round.
	while ( outCiphKey.length < _outCipher.getKeySize() ) {
	    if (Env._dbg) {

	    	log.debug("outCiphKey.length(" + outCiphKey.length + ")"
		 		    + " less than _outCipher "
		 		    + "keysize(" + _outCipher.getKeySize() + ")");

	    	log.debug("outCiphKey before adding K2: " +
		       outCiphKey.length + " bytes");
	    }

	    hash.reset();
	    hash.update(K.encode());
	    hash.update(H.value());
	    hash.update(outCiphKey);

	    outCiphKey = Util.concat(outCiphKey, hash.digest());
	}	
	if ( Env._ver )
	    log.verbose("\noutCiphKey: " + outCiphKey.length + " bytes");
		
		
	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	hash.update((byte)0x44);
	hash.update(_sessionId);
	
	// this is the cipher key used in the connection for received packets
	byte[] inCiphKey = hash.digest();

	while ( inCiphKey.length < _inCipher.getKeySize() ) {
	    if ( Env._ver )
		log.verbose("inCiphKey.length(" + inCiphKey.length + ")"
			       + " less than _inCipher"
			       + "keysize(" + _inCipher.getKeySize() + ")");
				    
	    hash.reset();
	    hash.update(K.encode());
	    hash.update(H.value());
	    hash.update(inCiphKey);
	    inCiphKey = Util.concat(inCiphKey, hash.digest());
	}
	if ( Env._ver )
	    log.verbose("\ninCiphKey: " + inCiphKey.length + " bytes");
	
	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	hash.update((byte)0x45);
	hash.update(_sessionId);
	
	// MAC key for outgoing packets
	byte[] outMacKey = hash.digest();
	if ( Env._ver )
	    log.verbose("\noutMacKey: " + outMacKey.length + " bytes");
	
	hash.reset();
	hash.update(K.encode());
	hash.update(H.value());
	hash.update((byte)0x46);
	hash.update(_sessionId);
	
	
	// MAC key for incoming packets
	byte[] inMacKey = hash.digest();
	if ( Env._ver )
	    log.verbose("\ninMacKey: " + inMacKey.length + " bytes");
	
	
	_inCipher.init(Cipher.DECRYPT_MODE, inCiphKey, inIV);
	_outCipher.init(Cipher.ENCRYPT_MODE, outCiphKey, outIV);
	

	_inMac.init(inMacKey);
	_outMac.init(outMacKey);
	

	// let the StreamPair do decryption/encryption automatically
	_streams._inCipher = _inCipher;
	_streams._outCipher = _outCipher;
	
	_streams._inMac = _inMac;
	_streams._outMac = _outMac;
	
    }
    

    private void printAlgos() {

	log.debug("_kexAlgo: " + _kexAlgo);
	log.debug("_keyAlgo: " + _keyAlgo);
	log.debug("_inCipher: " + _inCipher);
	log.debug("_outCipher: " + _outCipher);
	log.debug("_inMac: " + _inMac);
	log.debug("_outMac: " + _outMac);
    }


    /**
     * Inspect SSH_MSG_KEXINIT to see if the other side will guess at the KEX packet.
     * If so, then for simplicity's sake, we're going to reject the connection.
     */
    private boolean remoteWillSendGuess(Ssh2String I_S) {

	if (Env._trace) log.trace("remoteWillSendGuess()");


	byte[] payload = I_S.value();

	// The KEXINIT payload ends with the first_kex_packet_follows boolean and then a 4-byte
	// reserved uint32, so the flag sits 5 bytes from the end. For a 100-byte payload it is the
	// byte at index 95. Any nonzero value counts as true.
	byte b = payload[payload.length-5];

	if ( b == 0 ) {
	    if ( Env._dbg )
		log.debug("Remote end will not send KEX guess");
	    return false;
	} else {
	    if ( Env._dbg )
		log.debug("Remote end will send KEX guess");
	    return true;
	}
    }


    /**
     * Used to determine if there are any bytes left to be read from
     * the socket's InputStream.
     *
     * @exception Ssh2Exception if the transport has already been closed
     */
    public int available() throws Ssh2Exception, IOException {
	// Fails after a rejected version, after disconnect(), or once the reader thread has ended.
	if ( _terminated ) {
	    throw new Ssh2Exception("Transport has already been closed");
	}

	return _streams.available();
    }


    public void setAuthProvider(AuthProviderIf authProvider) {
	_authProvider = authProvider;
    }


    public AuthProviderIf getAuthProvider() {
	return _authProvider;
    }



    ////////////////////////////////////////////////////////////////////
    // For testing.
    ////////////////////////////////////////////////////////////////////
    public static void main(String[] args) throws Exception {

	// All five arguments are required: host, port, username, password and command.
	if (args.length < 5) {
	    println("Usage: java com.cisco.nm.lib.cmdsvc.ssh2.Test [host]"
		    + " [port] [username] [password] [command]");
	    System.exit(0);
	}
	
	LogWrapper log = LogWrapper.instance("Ssh2Engine");
	
	InetAddress ip = InetAddress.getByName(args[0]);
	int port = Integer.parseInt(args[1]);
	
	String username = args[2];
	String password = args[3];
	String command = args[4];
	    
	InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
	Socket sock = new Socket();
	
	int timeout = 6000;
	sock.connect(sockAddr, timeout);
	sock.setSoTimeout(timeout);
	
	DefaultAuthData authData =
	    new DefaultAuthData(username, password, null, null, null, null);
	DefaultAuthProvider authProvider =
	    new DefaultAuthProvider(authData);

	Ssh2Engine eng = new Ssh2Engine(authProvider);
	eng.connect(sock);
	
	// The test drives the streams directly, without authenticate(), exchangeKeys() or the reader
	// thread. Each reply is read with directRead() after a fixed sleep.
	StreamPair streams = eng._streams;
	
	streams.write(new Msg_ServiceRequest("ssh-userauth"));
	
	Thread.sleep(500);
	
	while (streams.available() > 0) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	streams.write(new MsgAuthReq_None(new Ssh2String(username), "ssh-connection"));
	
	Thread.sleep(500);
	
	while (streams.available() > 0) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	streams.write(new MsgAuthReq_Password(new Ssh2String(username),
					      "ssh-connection",
					      new Ssh2String(password)));

	Thread.sleep(500);
	
	while ( streams.available() > 0 ) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	MsgChanOpen msg = new MsgChanOpen_Session();
	msg._channelId = new UInt32(0);
	streams.write(msg);
	
	Thread.sleep(500);
	
	while ( streams.available() > 0 ) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	
	MsgChanReq_Pty pty = new MsgChanReq_Pty();
	pty._channelId = new UInt32(0);
	streams.write(pty);
	
	Thread.sleep(500);
	
	while ( streams.available() > 0 ) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	
	MsgChanReq_Shell shell = new MsgChanReq_Shell();
	shell._channelId = new UInt32(0);
	streams.write(shell);
	
	Thread.sleep(500);
	
	while ( streams.available() > 0 ) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
	MsgChan_Data data =
	    new MsgChan_Data(command.trim() + "\n");
	data._channelId = new UInt32(0);
	streams.write(data);
	Thread.sleep(1000);
	
	
	while ( streams.available() > 0 ) {
		log.verbose("Read from stream:\n" + eng.directRead());
	}
	
    }

    
    private Msg directRead() throws Exception {
	if (Env._trace)   log.trace();
	Buffer buf = Buffer.checkout();
	Packet p = _streams.readPacket();
	buf.clear();
	buf.put(p._payload);
	Msg msg = Msg.parse(buf);
	
	// The buffer goes back to the pool before the parsed message is returned.
	Buffer.checkin(buf);
	return msg;
    }


    public static void println(Object o) { System.out.println(o); }
    public static void print(Object o) { System.out.print(o); }
    
}
