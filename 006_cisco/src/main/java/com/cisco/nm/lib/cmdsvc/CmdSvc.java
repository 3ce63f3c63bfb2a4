package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.ssh2.AuthProviderIf;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Session front end: every call builds an Op tagged with _id and hands it to _proxy. Connect,
 * enable, blade session, submode and session-writer ops form a stack that OpRevert unwinds from
 * the top.
 */
public class CmdSvc
{
	/**
	 * 0 means unconnected. connect() replaces it with the id from the connect response and close()
	 * sets it back to 0; several methods throw while it is 0.
	 */
	int _id = 0;
	

	InitData _initdata;

	/**
	 * The <code>Proxy</code> that processes all ops for this session.
	 */
	Proxy _proxy;

	/**
	 * The credential repository.
	 */
	DAARepositoryIf _repository;

	/**
	 * The deviceId.
	 */
	String _deviceId = null;

	/**
	 * The id of the CmdSvc this one was replicated from.
	 */
	int _parentId = 0;

	/**
	 * The ssh2 authentication provider.
	 */
	AuthProviderIf _ssh2AuthProvider = null;

	/**
	 * Registry keyed by the boxed _id; save() overwrites any earlier entry with the same id.
	 */
	protected static HashMap cmdsvcs = new HashMap();

	/**
	 * Returns null when no CmdSvc has been saved under this id.
	 */
	static CmdSvc get( int id )
	{
		return (CmdSvc)CmdSvc.cmdsvcs.get( new Integer( id ) );
	}
	static void save( CmdSvc cmdsvc )
	{
		CmdSvc.cmdsvcs.put( new Integer( cmdsvc._id ), cmdsvc );
	}

	/**
	 * Default login attempts for the connect(), enable() and enterBladeSession() overloads that
	 * take no count.
	 */
	public int _attempts = 3;


	/**
	 * The logging object.
	 */
	LogWrapper log;

	/**
	 * This is the default timeout used when the caller of <code>deliver()</code> sets the
	 * timeout on a <code>CliCmd</code> object to <code>null</code>.  The user can change this
	 * value by calling <code>setDeliverTimeout()</code>.
	 */
	long _deliverTimeout = Env._deliverTimeout;

	/**
	 * Replicates the <code>CmdSvc</code> the caller is sitting on.
	 *
	 * <p>Replicating a <code>Cmdsvc</code> session while sitting on an unstable stack of ops is
	 * expected to result in a <code>CmdSvcException</code>.  The caller should ensure that the tip
	 * of the op stack is in a stable state before calling this function.</p>
	 *
	 * @return The new cmdsvc object
	 */
	public CmdSvc replicate()
		throws CmdSvcException
	{
		return this.replicate( true );
	}
	/**
	 * Replicates the <code>CmdSvc</code> the caller is sitting on.
	 *
	 * @param keepState preserve the state of the parent and connect the new
	 *        <code>CmdSvc</code> to the device
	 * @return The new cmdsvc object
	 */
	public CmdSvc replicate( boolean keepState )
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace( "<CmdSvc:" + this._id +
				">In replicate()"
			);
		}

		if( Env._dbg ) {
			log.debug(
				"CmdSvc.replicate() called with keepState == " + keepState 
			);
		}



		CmdSvc cmdsvc = new CmdSvc();
		// The replica gets its own InitData, so setInitialTransportTimeout() on it assigns fields
		// of the copy and not of the parent.
		cmdsvc._initdata = (InitData)_initdata.clone();
		// Parent and replica share one proxy; their sessions are told apart only by _id.
		cmdsvc._proxy = _proxy;
		cmdsvc._repository = _repository;
		cmdsvc._deliverTimeout = _deliverTimeout;

		// With keepState false the replica is returned unconnected, with _id 0 and no deviceId, so
		// connect() without arguments throws on it; use connect(deviceId).
		if( keepState ) {

			//We're asking to keep the state of the parent.  First,
			//we need to do some sanity checks.

			if( this._id == 0 ) {
				throw new CmdSvcException(
					"Attempt to keep state for replicated CmdSvc failed; parent has no state (id == 0)"
				);
			}

			if( _deviceId == null ) {
				String msg = "replicate(true) called on CmdSvc without populated _deviceId";
				throw new CmdSvcException( msg );
			}

			cmdsvc._deviceId = this._deviceId;

			//Connect the new CmdSvc to the device, referencing the
			//parent by its id.

			cmdsvc._parentId = this._id;

			// The replica's attempts come from its own field, default 3, and its SSH2 auth
			// provider is null, because neither is copied from the parent. _parentId ties the new
			// connection to the parent's session.
			OpConnect op = new OpConnect(
				0, //We don't have an _id yet, since we're new
				cmdsvc._deviceId, 
				cmdsvc._repository,
				cmdsvc._initdata,
				cmdsvc._parentId,
				cmdsvc._attempts,
				cmdsvc._ssh2AuthProvider
			);
			Response r = null;

			try {
				r = _proxy.process( op );
			}
			catch( CmdSvcException e ) {
				e.printStackTrace();
				throw e;
			}


			// The replica is registered only once it has the id assigned by the connect response.
			cmdsvc._id = r._id;

			// Register the new CmdSvc object so it can be looked up by id.
			CmdSvc.save( cmdsvc );

		}

		if( Env._dbg ) {
			log.debug(
					"CmdSvc replicated id(" + _id + ") -> id(" + 
					cmdsvc._id + ")"
				);
		}


		return cmdsvc;
	}


	/**
	 * Creates a CmdSvc object with the given initialization data.
	 */
	CmdSvc( InitData initdata )
	{
		_initdata = initdata;
		_proxy = new LocalProxy();
		log = LogWrapper.instance( this );
	}

	protected CmdSvc()
	{
		log = LogWrapper.instance( this );
		_proxy = new LocalProxy();
	}

	void setInitData( InitData initdata )
	{
		_initdata = initdata;
	}

	public synchronized void connect()
		throws CmdSvcException, AuthException
	{
		if( this._deviceId == null ) {
			String msg = "connect(void) called on CmdSvc without a populated _deviceId";
			throw new CmdSvcException( msg );
		}
		this.connect(  this._deviceId );
	}
	/**
	 * 
	 * @param deviceId - the deviceId to connect to
	 * @throws CmdSvcException
	 * @throws AuthException
	 */
	public synchronized void connect( String deviceId )
		throws CmdSvcException, AuthException
	{
		this.connect( deviceId, this._attempts );
	}
	/**
	 * 
	 * @param deviceId - the deviceId to connect to
	 * @param attempts - the number of login attempts
	 * @throws CmdSvcException
	 * @throws AuthException
	 */
	public synchronized void connect( String deviceId, int attempts )
		throws CmdSvcException, AuthException
	{
		if( Env._trace ) {
			log.trace( "<CmdSvc:" + _id + "> In connect(" + deviceId + ")" );
		}

		if( _repository == null ) {
			throw new CmdSvcException( "null credential repository error" );
		}

		// The deviceId is stored before the connect op runs, so it stays set even if the connect
		// throws, and a later connect() reuses it.
		_deviceId = deviceId;

		OpConnect opc = new OpConnect(
			_id,
			_deviceId, 
			_repository,
			_initdata,
			this._parentId,
			attempts, //attempts
			_ssh2AuthProvider
		);


		Response r = _proxy.process( opc );
		// On a first connect _id was 0 in the op; the proxy's response supplies the session id
		// used by every later op.
		_id = r._id;
	}

	public synchronized void disconnect()
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace( "<CmdSvc:" + _id + ">disconnect()" );
		}

		// Unlike close(), this does not reset _id to 0.
		OpDisconnect op = new OpDisconnect( _id );
		_proxy.process( op );
	}

	/**
	 * <p>Enters a new context by sending a "change context" command to the device
	 * and answering the password prompts.</p>
	 * 
	 * <p>This function should be used when changing the <tt>Cmdsvc</tt> context to another
	 * device or platform.</p>
	 *
	 * @param cmd the "change context" command
	 * @param deviceId the DAA deviceId used for the new context
	 * @param platform the platform to use when prompting for the password
	 *
	 * @throws CmdSvcException
	 * @throws AuthException
	 */
	public synchronized void enterBladeSession(
		String cmd,
		String deviceId,
		Platform platform
	) throws CmdSvcException, AuthException {
		enterBladeSession( cmd, deviceId, platform, _attempts );
	}
	public synchronized void enterBladeSession(
			String cmd,
			String deviceId,
			String platform
	) throws CmdSvcException, AuthException {
		enterBladeSession( cmd, deviceId, Platform.getPlatform(platform) );
	}
	/**
	 * <p>Enters a new context by sending a "change context" command to the device
	 * and answering the password prompts.</p>
	 * 
	 * <p>This function should be used when changing the <tt>Cmdsvc</tt> context to another
	 * device or platform.</p>
	 *
	 * @param cmd the "change context" command
	 * @param deviceId the DAA deviceId used for the new context
	 * @param platform the platform to use when prompting for the password
	 * @param attempts the number of login attempts
	 *
	 * @throws CmdSvcException
	 * @throws AuthException
	 */
	public synchronized void enterBladeSession(
		String cmd,
		String deviceId,
		Platform platform,
		int attempts
	) throws CmdSvcException, AuthException {

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + "> " +
				"In enterBladeSession(" + deviceId + ")"
			);
		}

		//Check the repository for null.

		if( _repository == null ) {
			throw new CmdSvcException( "null credential repository error" );
		}

		//The op needs the current platform so it can be reverted.

		OpStateChange opPrev = _proxy.peek( this._id );
		// The platform of the current top op is recorded so reverting the blade session can
		// restore it; "exit" is the command that leaves the new context.
		Platform initialPlatform = opPrev._platform;

		//Create the Op.

		OpEnterBladeSession op = new OpEnterBladeSession(
			_id,
			cmd,
			"exit",
			deviceId,
			_repository,
			initialPlatform,
			platform,
			attempts
		);

		//Process the Op.

		_proxy.process( op );

	}

	/**
	 * <p>Verfies that the DAA values for the <code>deviceId</code> and
	 * <code>platform</code> parameters are correct&#46;</p>
	 *
	 * <p>It does this by entering the changed context and immediately exiting
	 * it back to the initial state.</p>
	 *
	 * @param cmd the "change context" command
	 * @param deviceId the DAA deviceId used for the new context
	 * @param platform the platform to use when prompting for the password
	 *
	 * @throws CmdSvcException
	 * @throws AuthException
	 */

	public synchronized boolean verifyCred_EnterBladeSession(
		String cmd,
		String deviceId,
		Platform platform
	) throws CmdSvcException, AuthException {

		// With a single login attempt, bad credentials fail at once. This returns true or throws,
		// never false; an exception while exiting propagates even after a successful enter.
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">" +
				"In verifyCred_EnterBladeSession()"
			);
		}

		//Send the OpEnterBladeSession, allowing a single attempt.

		this.enterBladeSession( cmd, deviceId, platform, 1 );

		//Revert the OpEnterBladeSession.

		this.exitBladeSession();

		//If we didn't get an exception, the credentials were correct.

		return true;

	}
	public synchronized boolean verifyCred_EnterBladeSession(
			String cmd,
			String deviceId,
			String platform
	) throws CmdSvcException, AuthException {
		return this.verifyCred_EnterBladeSession(
			cmd, deviceId, Platform.getPlatform(platform) 
		);
	}

	/**
	 * Reverts the <code>OpEnterBladeSession</code> Op.
	 *
	 * @throws CmdSvcException
	 */
	public synchronized void exitBladeSession()
		throws CmdSvcException
	{

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				_id +
				">exitBladeSession()"
			);
		}

		// Only OpEnable and OpSetWriter ops may sit above the blade session; they are reverted one
		// by one. If any other op is found, the exception is thrown with the ops already popped
		// left reverted.
		OpStateChange op = _proxy.peek( this._id );

		//Pop enable and session-writer ops off the stack until the
		//OpEnterBladeSession Op is on top; any other op is an error.

		while( true ) {
			if(
				( ! ( op instanceof OpEnterBladeSession ) )
			) {
				if(
					( ! ( op instanceof OpEnable ) ) &&
					( ! ( op instanceof OpSetWriter ) )
				) {
					String msg =
						"exitBladeSession() called without " +
						"without first calling enterBladeSession()";
					throw new CmdSvcException( msg );
				}
				else {
					_proxy.process( new OpRevert( this._id ) );
					op = _proxy.peek( this._id );
				}
			}
			else {
				break;
			}
		}

		//Pop the OpEnterBladeSession op.

		_proxy.process( new OpRevert( this._id ) );

	}

	/**
	 * Enables the session at the given privilege level.
	 *
	 * @throws CmdSvcException
	 * @throws AuthException
	 */
	public synchronized void enable(
			String deviceId,
			int level
		)
		throws CmdSvcException, AuthException
	{
		enable( deviceId, level, _attempts );
	}
	public synchronized void enable(
			String deviceId,
			int level,
			int attempts
		)
		throws CmdSvcException, AuthException
	{
		if( Env._trace ) {
			log.trace( "<CmdSvc:" + _id + "> In enable(" + deviceId + ")" );
		}

		if( _repository == null ) {
			throw new CmdSvcException( "null credential repository error" );
		}

		OpStateChange opPrev = _proxy.peek( this._id );
		Platform platform = opPrev._platform;

		OpEnable op = new OpEnable( 
				_id,
				deviceId,
				_repository,
				platform,
				level,
				attempts
			);

		_proxy.process( op );

	}

	public synchronized void enable( String deviceId )
		throws CmdSvcException, AuthException
	{
		// Level 15 is used when no privilege level is given.
		enable( deviceId, 15 );
	}

	/**
	 * Same pattern as verifyCred_EnterBladeSession: one attempt, then disable(); failure shows up
	 * only as an exception.
	 */
	public synchronized boolean verifyCred_Enable(
			String deviceId,
			int level
		)
		throws CmdSvcException, AuthException
	{

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">" +
				"In verifyCred_Enable()"
			);
		}

		//Send the OpEnable, allowing a single attempt.

		this.enable( deviceId, level, 1 );

		//Revert the OpEnable.

		this.disable();

		//If we didn't get an exception, the credentials were correct.

		return true;

	}

	/**
	 * Reverts the <code>enable()</code> Op.
	 *
	 * @throws CmdSvcException
	 */
	public synchronized void disable()
		throws CmdSvcException
	{

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				_id +
				">" +
				"In disable()"
			);
		}

		// Only OpSetWriter ops are skipped here; an OpEnterBladeSession or submode above the
		// OpEnable ends in an exception, with the writers already reverted.
		Response r = _proxy.process( new OpPeek( this._id ) );
		OpStateChange op = (OpStateChange)r._op;

		//Pop session-writer ops off the stack until another op is on top.

		while( true ) {
			if( op instanceof OpSetWriter ) {
				_proxy.process( new OpRevert( this._id ) );
			}
			else {
				break;
			}
			r = _proxy.process( new OpPeek( this._id ) );
			op = (OpStateChange)r._op;
		}

		if(
			( ! ( op instanceof OpEnable ) )
		) {
			String msg =
				"disable() called without " +
				"without first calling enable()";
			throw new CmdSvcException( msg );
		}

		//Pop the OpEnable op.

		_proxy.process( new OpRevert( this._id ) );

	}


	/**
	 * Enters a submode by sending the command <code>invokeCmd</code> to the device, then
	 * pushes this operation onto its <code>Op</code> stack.
	 *
	 * @param invokeCmd the command that enters the submode
	 * @param revertCmd the command that leaves the submode
	 *
	 * @throws CmdSvcException
	 */

    public synchronized void enterSubmode(
		String invokeCmd,
		String revertCmd
	) throws CmdSvcException
	{

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">In enterSubmode(\"" + invokeCmd +
				"\")"
			);
		}

		// The new submode inherits the deviceId and platform of the current top op; null prompt
		// handlers select the default.
		OpStateChange opPrev = _proxy.peek( this._id );

		OpEnterSubmode op = new OpEnterSubmode (
				_id,
				invokeCmd,
				null, //Use default PromptHandler
				revertCmd,
				null, //Use default PromptHandler
				false, //Do not replace
				opPrev._deviceId,
				opPrev._platform
			);
		
		_proxy.process( op );

	}
	public synchronized void enterSubmode( String invokeCmd )
		throws CmdSvcException
	{
		this.enterSubmode( invokeCmd, "exit" );
	}

	public synchronized void enterSubmode(
		CliCmd invokeCmd,
		CliCmd revertCmd
	) throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				_id + ">" + "In enterSubmode(\"" +
				invokeCmd + "\")"
			);
		}

		OpStateChange opPrev = _proxy.peek( this._id );

		OpEnterSubmode op = new OpEnterSubmode (
				_id,
				invokeCmd._cmd,
				invokeCmd._promptHandler,
				revertCmd._cmd,
				revertCmd._promptHandler,
				false, //Do not replace
				opPrev._deviceId,
				opPrev._platform
			);

		_proxy.process( op );

	}
	public synchronized void enterSubmode( CliCmd invokeCmd )
		throws CmdSvcException
	{
        CliCmd revertCmd = new CliCmd( "exit" );
		this.enterSubmode( invokeCmd, revertCmd );
	}

	public synchronized void replaceSubmode( CliCmd invokeCmd )
		throws CmdSvcException
	{
		CliCmd revertCmd = new CliCmd( "exit" );
		this.replaceSubmode( invokeCmd, revertCmd );
	}

	public synchronized void replaceSubmode(
		CliCmd invokeCmd,
		CliCmd revertCmd
	) throws CmdSvcException
	{

		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">In replaceSubmode('" +
				invokeCmd + "')"
			);
		}

		//verify that the top of the stack was a call to enterSubmode()


		OpStateChange opPrev = _proxy.peek( this._id );

		// Only a submode can be replaced; the new op is created with the replace flag set.
		if( ! ( opPrev instanceof OpEnterSubmode ) ) {
			throw new CmdSvcException(
				"replaceSubmode() called without previous call to enterSubmode()"
			);
		}

		OpEnterSubmode op = new OpEnterSubmode (
				_id,
				invokeCmd._cmd,
				invokeCmd._promptHandler,
				revertCmd._cmd,
				revertCmd._promptHandler,
				true, //Replace previous submode
				opPrev._deviceId,
				opPrev._platform
			);

		_proxy.process( op );

	}

	public synchronized void replaceSubmode(
			String invokeCmd,
			String revertCmd
		)
			throws CmdSvcException
			{

			if( Env._trace ) {
				log.trace(
					"<CmdSvc:" + _id + ">In replaceSubmode('" +
					invokeCmd + "')"
				);
			}

			//verify that the top of the stack was a call to enterSubmode()


			OpStateChange opPrev = _proxy.peek( this._id );

			if( ! ( opPrev instanceof OpEnterSubmode ) ) {
				throw new CmdSvcException(
					"replaceSubmode() called without previous call to enterSubmode()"
				);
			}

			OpEnterSubmode op = new OpEnterSubmode (
					_id,
					invokeCmd,
					null, //Use default PromptHandler
					revertCmd,
					null, //Use default PromptHandler
					true, //Replace previous submode
					opPrev._deviceId,
					opPrev._platform
				);

			_proxy.process( op );

		}
	/**
	 * Reverts the <code>OpEnterSubmode</code> Op.
	 *
	 * @throws CmdSvcException
	 */
	public synchronized void exitSubmode()
		throws CmdSvcException
	{

		if( Env._dbg ) {
			log.debug(
				"<CmdSvc:" +
				_id +
				">" +
				"In exitSubmode()"
			);
		}

		// The top op is reverted before its type is checked, so when it is not an OpEnterSubmode
		// it has already been popped by the time the exception is thrown.
		Response r = _proxy.process( new OpRevert( this._id ) );
		Op op = r._op;

		if(
			( ! ( op instanceof OpEnterSubmode ) )
		) {
			throw new CmdSvcException(
				"exitSubmode() called without " +
				"first calling enterSubmode()"
			);
		}


	}

	/**
	 * Terminates the connection to the device.
	 *
	 * <p>
	 * <code>Close()</code> reverts the ops remaining on the <code>Op</code> stack
	 * until the <code>OpConnect</code> operation has been reverted.
	 * </p>
	 *
	 * @throws CmdSvcException
	 */
	public synchronized void close()
		throws CmdSvcException
	{
		if( this._id == 0 ) {
			throw new CmdSvcException(
				"close() called on unconnected CmdSvc"
			);
		}

		if( Env._trace ) {
			this.log.trace(
				"<CmdSvc:" +
				_id +
				">In close()"
			);
		}

		Response r = null;

		// Every op above the OpConnect is reverted in stack order, and the loop ends only after
		// the OpConnect itself has been reverted.
		do {
			r = _proxy.process( new OpRevert( this._id ) );
			if( Env._dbg ) {
				log.verbose(
					"<CmdSvc:" + _id + ">popped Op of type " +
					r._op.getClass().getName()
				);
			}
		} while( ! ( r._op instanceof OpConnect ) );

		// The connect op has been reverted; void the _id.
		
		this._id = 0;
	}

	/**
	 * Sends a command to the connected device
	 * and returns the <code>Response</code> object.
	 *
	 * @param cmd
	 * @return Response The <code>Response</code> object.
	 *
	 * @throws CmdSvcException
	 *
	 * @see com.cisco.nm.lib.cmdsvc.Response
	 */
	public synchronized Response send( String cmd )
		throws CmdSvcException
	{
		// A typed null picks the OutputStream overload; a bare null would be ambiguous between
		// send(String, PromptHandlerIf) and send(String, OutputStream).
		OutputStream ostream = null;
		return this.send( cmd, ostream );
	}

	/**
	 * Sends a <code>CliCmd</code> command to the connected device
	 * and returns the <code>Response</code> object.
	 *
	 * @param cmd -
	 * @return Response The <code>Response</code> object.
	 *
	 * @throws CmdSvcException
	 *
	 * @see com.cisco.nm.lib.cmdsvc.Response
	 */
	public synchronized Response send( CliCmd cmd )
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">In send(CliCmd)"
			);
		}

		Long oldTimeout = null;

		// A per-command timeout replaces the transport timeout for this one send and is put back
		// afterwards. Reading the old value needs a connected session, because
		// getTransportTimeout() throws when _id is 0.
		if( cmd._timeout != null ) {
			oldTimeout = new Long( getTransportTimeout() );
			setTransportTimeout( cmd._timeout.longValue() );
		}

		Response r = null;
		OpSend op = null;

		//If there's not a PromptHandlerIf...
		if( cmd._promptHandler == null ) {
			// Without a prompt handler, output goes to the command's own stream; with a handler,
			// cmd._ostream is not passed on.
			op = new OpSend( _id, cmd._cmd, cmd._ostream );
		}
		else {
			op = new OpSend( _id, cmd._cmd, cmd._promptHandler );
		}

		try {
			r = _proxy.process( op );
		}
		finally {
			if( oldTimeout != null ) {
				this.setTransportTimeout( oldTimeout.longValue() );
			}
		}

		return r;
	}

	/**
	 * Sends a command to the connected device
	 * and returns the <code>Response</code> object.
	 *
	 * @param cmd -
	 * @param promptHandler -
	 * @return Response The <code>Response</code> object.
	 *
	 * @throws CmdSvcException
	 *
	 * @see com.cisco.nm.lib.cmdsvc.Response
	 */
	public synchronized Response send( String cmd, PromptHandlerIf promptHandler )
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">In send(String,PromptHandlerIf)"
			);
		}

		Op op = new OpSend( _id, cmd, promptHandler );
		return _proxy.process( op );
	}

	/**
	 * Sends a command to the connected device
	 * and returns the <code>Response</code> object.
	 *
	 * @param cmd -
	 * @param ostream -
	 * @return Response The <code>Response</code> object.
	 *
	 * @throws CmdSvcException
	 *
	 * @see com.cisco.nm.lib.cmdsvc.Response
	 */
	public synchronized Response send( String cmd, OutputStream ostream )
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + _id + ">In send(String,OutputStream)"
			);
		}

		Op op = new OpSend( _id, cmd, ostream );
		return _proxy.process( op );
	}

	/**
	 * Sends an array of commands to the connected device, one at a time.
	 *
	 * @param cmds An array of <code>CliCmd</code> objects. Can contain one or more
	 *	commands.
	 * @return the results of the send
	 *
	 * @throws CmdSvcException
	 *
	 * @see com.cisco.nm.lib.cmdsvc.Response
	 */
	public synchronized Response [] send( CliCmd [] cmds )
		throws CmdSvcException
	{
		Response [] responses = new Response[cmds.length]; 

		for( int i = 0; i < cmds.length; i++ ) {
			// Commands are sent in order; an exception stops the loop and the responses gathered
			// so far are not returned.
			responses[i] = send( cmds[i] );
		}

		return responses;
	}

	/**
	 * Sends an array of commands to the connected device, one at a time.
	 *
	 * @param cmds An array of commands to the connected device.
	 * @return the results of the send
	 *
	 * @throws CmdSvcException
	 *
	 */
	public synchronized Response [] send( String [] cmds )
		throws CmdSvcException
	{
		Response [] responses = new Response[cmds.length]; 

		for( int i = 0; i < cmds.length; i++ ) {
			responses[i] = send( cmds[i] );
		}

		return responses;
	}

	/**
	 * <p>Sends multiple commands to the connected device using an
	 * <code>OpQuickSend</code> op.</p>
	 *
	 * @param cmdarr  array of commands to send
	 * @param listener the progress listener to use
	 * 
	 * @return array of responses - one response for each command in cmdarr
	 * @throws CmdSvcException
	 *
	 */
	public synchronized Response [] quickSend(
		CliCmd [] cmdarr,
		DeliverProgressIf listener
	) throws CmdSvcException
	{
		// All commands go to the proxy as one op, unlike send(CliCmd[]), which issues one op per
		// command.
		OpQuickSend op = new OpQuickSend( _id, cmdarr, listener );
		Response r = _proxy.process( op );
		return r._responses;
	}
	/**
	 * Same as <code>quickSend(cmdarr, null)</code>.
	 */
	public synchronized Response [] quickSend( CliCmd [] cmdarr )
		throws CmdSvcException
	{
      return quickSend( cmdarr, null );
	}

	/**
	 * <p>Same as <code>deliver(cmdarr, null)</code>&#46;</p>
	 *
	 * @param cmdarr  String array of commands to deliver
	 * @return array of responses - one response for each command in cmdarr
	 * @throws CmdSvcException
	 *
	 * @see #deliver(CliCmd [])
	 */
	public synchronized Response [] deliver( String [] cmdarr )
		throws CmdSvcException
	{
		return this.deliver( cmdarr, null );
	}

	/**
	 * <p>Delivers a list of commands to the connected device.</p>
	 *
	 * @param cmdarr  String array of commands to deliver
	 * @param listener A reference to an object which implements the DeliverProgressIf interface
	 * @see DeliverProgressIf
	 * @return array of responses - one response for each command in cmdarr
	 * @throws CmdSvcException
	 */
	public synchronized Response [] deliver(
			String [] cmdarr,
			DeliverProgressIf listener
		)
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				_id +
				">*** In deliver() ***\n"
			);
		}

		//Convert the String array into a CliCmd array.
		
		int len = cmdarr.length;
		CliCmd [] cliCmds = new CliCmd[len];

		for( int i = 0; i < len; i++ ) {
			cliCmds[i] = new CliCmd( cmdarr[i] );
		}

		return this.deliver( cliCmds, listener );

	}

	/**
	 * <p>Delivers the <code>CLiCmd</code> specified by <code>String cmd</code> object to the connected device.</p>
	 * <p>Responses are available in the <code>Response r</code>  object that is returned to the caller.</p>
	 *
	 *
	 * @param cmd String command to deliver 
	 * @param promptHandler the prompt handler to use
	 * @return response 
	 * @throws CmdSvcException
	 */
	public synchronized Response deliver(
			String cmd,
			PromptHandlerIf promptHandler
		)
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				this._id +
				"> deliver(String,PromptHandlerIf)"
			);
		}

		// Wrap the command in a CliCmd.
		CliCmd cliCmd = new CliCmd( cmd, promptHandler );
		return this.deliver( cliCmd );
	}

	/**
	 * <p>Delivers the <code>CLiCmd</code> specified by <code>CliCmd cmd</code> object to the connected device.</p>
	 * <p>Responses are available in the <code>Response r</code>  object that is returned to the caller.</p>
	 *
	 * @param cmd  <code>CliCmd</code> command to deliver
	 * @return <code>Response</code> object associated with cmd
	 * @throws CmdSvcException
	 */
	public synchronized Response deliver( CliCmd cmd )
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" +
				this._id +
				"> deliver(CliCmd)"
			);
		}

		// Wraps the single command in an array and returns its only response.
		CliCmd [] cmds = { cmd };
		Response [] r = this.deliver( cmds );

		return r[0];
	}

	/**
	 * <p>Delivers an array of commands to the connected device.</p>
	 *
	 * @param cmdarr  <code>CliCmd[] cmdarr</code> variable specifies an array of commands to deliver to the device
	 * @return array of <code>Responses</code> associated with cmd
	 * @throws CmdSvcException
	 *
	 * @see #deliver(CliCmd [], DeliverProgressIf)
	 */
	public synchronized Response [] deliver( CliCmd [] cmdarr )
		throws CmdSvcException
	{
		return deliver( cmdarr, null );
	}

	/**
	 * <p>Delivers an array of commands to the connected device.</p>
	 *
	 * <p>Responses are available in the array that is returned to the caller.</p>
	 *
	 * <p>Commands without a timeout get the current deliver timeout
	 * (see <code>setDeliverTimeout()</code>).</p>
	 *
	 * @param cmdarr array of commands to deliver
	 * @param listener A reference to an object which implements the <code>DeliverProgressIf</code> interface
	 * @return array of <code>Responses</code> associated with the commands
	 * @throws CmdSvcException
	 *
	 * @see Response
	 * @see DeliverProgressIf
	 */
	public synchronized Response [] deliver(
			CliCmd [] cmdarr,
			DeliverProgressIf listener
		)
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace( "<CmdSvc:" +
				_id +
				">deliver(CliCmd[],DeliveryProgressIf)"
			);
		}

		// This writes into the caller's CliCmd objects: a null timeout becomes the current deliver
		// timeout and stays set after the call, so a later setDeliverTimeout() does not change
		// commands that were already delivered once.
		for( int i = 0; i < cmdarr.length; i++ ) {
			if( cmdarr[i]._timeout == null ) {
				cmdarr[i]._timeout = new Long(this._deliverTimeout);
			}
		}

		Op op = new OpDeliver( _id, cmdarr, listener );
		Response r = _proxy.process( op );
		return r._responses;
	}

	/**
	 * Allows users to change the default timout used during 
	 * <code>deliver()</code> operations.
	 *
	 * The default value is <code>Env._deliverTimeout</code>.
	 *
	 * @param timeoutMillis The new timeout to assign
	 */
	public void setDeliverTimeout( long timeoutMillis )
	{
		if( Env._dbg ) {
			log.debug(
				"Changing deliver timeout from " +
				this._deliverTimeout +
				" to " +
				timeoutMillis
			);
		}
		// Not synchronized. It affects only commands whose timeout is still null when a later
		// deliver() runs.
		this._deliverTimeout = timeoutMillis;
	}

	/**
	 * Allows the current <code>deliver()</code> timeout value to be
	 * queried.
	 *
	 * @return long The current per-device <code>deliver()</code> timeout value
	 */
	public long getDeliverTimeout()
	{
		return this._deliverTimeout;
	}

	/**
	 * Allows the current transport timeout value to be
	 * changed.
	 *
	 * @param timeoutMillis The new timeout to assign
	 */
	public void setTransportTimeout( long timeoutMillis )
		throws CmdSvcException
	{

		// The transport timeout belongs to a live connection, so it cannot be set before
		// connect().
		if( this._id == 0 ) {
			throw new CmdSvcException(
				"Attempt made to set transport timeout in unconnected CmdSvc"
			);
		}

		if( Env._trace ) {
			log.trace( "<CmdSvc:" +
				_id +
				">In setTransportTimeout()"
			);
		}

		Op op = new OpSetTimeout( this._id, timeoutMillis );
		_proxy.process( op );
	}

	/**
	 * Sets the initial transport timeout value used when connecting.
	 *
	 * @param ms The new initial timeout to assign
	 */
	public void setInitialTransportTimeout( int ms )
	{
		this.setInitialTransportTimeout( ms, false );
	}
	/**
	 * Sets the initial transport timeout value used when connecting.
	 * @param ms - timeout in milliseconds
	 * @param forceTimeout - whether to force the timeout (Default: false)
	 */
	public void setInitialTransportTimeout( int ms, boolean forceTimeout )
	{
		// Stored in InitData and used by later connects; a connection already open keeps its
		// timeout.
		this._initdata._transportTimeoutMillis = new Integer(ms);
		this._initdata._forceTimeout = forceTimeout;
	}


	/**
	 * Sets a session-specific file of custom prompts specified by <code>file</code>
	 * on the platform of the initialization data, if one is set.
	 *
	 * @param file The file containing custom prompts.
	 */
	public void setCustomPromptsFile( String file )
	{
		// Does nothing when InitData has no platform. Otherwise the Platform object itself is
		// changed, which affects every holder of that object.
		if( this._initdata._platform != null ) {
			this._initdata._platform.setIniFileName( file );
		}
	}

	/**
	 * Sets the <code>com.cisco.nm.lib.cmdsvc.ssh2.AuthProviderIf</code> used for SSH2
	 * connections.
	 */
	public void setSSH2AuthProvider( AuthProviderIf authProvider )
		throws CmdSvcException
	{

		if( Env._trace ) {
			log.trace( "<CmdSvc:" +
				_id +
				">setAuthProvider()"
			);
		}

		this._ssh2AuthProvider = authProvider;

	}

	/**
	 * Allows the current transport timeout value to be
	 * queried.
	 *
	 * @return long The current transport timeout value
	 */
	public long getTransportTimeout()
		throws CmdSvcException
	{

		if( this._id == 0 ) {
			throw new CmdSvcException(
				"Attempt made to get transport timeout in unconnected CmdSvc"
			);
		}

		if( Env._trace ) {
			log.trace( "<CmdSvc:" +
				_id +
				">In getTransportTimeout()"
			);
		}

		Op op = new OpGetTimeout( this._id );
		Response r = _proxy.process( op );

		// The value is read back from the op carried in the response.
		return ( (OpGetTimeout)r._op )._timeout;
	}

	/**
	 * Returns the prompt of the op on top of the stack.
	 *
	 * @return String The current prompt
	 */
	public String getPrompt()
		throws CmdSvcException
	{
		// The prompt of the top op, so it reflects the innermost submode or context.
		return _proxy.peek( this._id )._prompt;
	}

	public com.cisco.nm.lib.cmdsvc.Protocol getProtocol()
		throws CmdSvcException
	{
		// Taken from the initialization data, not from the op stack.
		return _initdata._protocol;
	}

	/**
	 * Sets the DAA repository that this CmdSvc object uses.
	 */
	public void setDAARepository( DAARepositoryIf repository )
	{
		_repository = repository;
	}
	

	/**
	 * Returns the credential repository the CmdSvc object is using
	 * to log into devices.
	 */
	public DAARepositoryIf getDAARepository()
	{
		return _repository;
	}

	/**
	 * Pushes a <code>SessionWriter</code> onto the <code>Cmdsvc</code> session.
	 *
	 * @param writer The <code>SessionWriter</code> implementation that is to
	 *  be invoked when cmdsvc sends commands to the device.
	 */

	public void setSessionWriter( SessionWriter writer )
		throws CmdSvcException
	{

		if( Env._trace ) {
		log.trace( "<CmdSvc:" +
				_id +
				">setSessionWriter()"
			);
		}

		OpStateChange opPrev = _proxy.peek( this._id );
		Op op = new OpSetWriter(
				_id,
				opPrev._deviceId,
				opPrev._platform,
				writer
			);
		_proxy.process( op );
	}

	/**
	 * Returns the <code>SessionWriter</code> handling the output to the device.
	 */

	public SessionWriter getSessionWriter()
		throws CmdSvcException
	{

		if( Env._trace ) {
		log.trace( "<CmdSvc:" +
				_id +
				">getSessionWriter()"
			);
		}

		OpGetWriter op = new OpGetWriter( this._id );
		_proxy.process( op );
		// The result is read from this same op instance after processing, so it must be the
		// instance passed to process().
		return op._writer;
	}

	/**
	 * This method returns the current <tt>platform</tt> of the
	 * session, taken from the op on top of the stack.
	 *
	 * @return the <tt>Platform</tt> we are connected to
	 * @throws CmdSvcException
	 */
	public Platform getPlatform()
		throws CmdSvcException
	{
		if( Env._trace ) {
			log.trace(
				"<CmdSvc:" + this._id + ">getPlatform()"
			);
		}

		OpStateChange opPrev = _proxy.peek( this._id );
		// The platform of the top op, which enterBladeSession() can change from the one used when
		// connecting.
		Platform platform = opPrev._platform;

		if( Env._dbg ) {
			log.debug(
				"We're connected to a " + platform + " device"
			);
		}

		return platform;
	}

	/**
	 * Determines whether the DES_K9 crypto class is available.
	 *
	 * @return true if the class can be loaded, false if it can't
	 */

	public static boolean isK9()
	{
		try {
			// Availability is decided only by whether the class can be found by name.
			Class.forName( "com.cisco.nm.lib.cmdsvc.crypto.DES_K9" );
			return true;
		}
		catch( ClassNotFoundException e ) {
			return false;
		}
	}

	/**
	 * Sets a plain OutputStream to which the
	 * raw session is logged to.  I.e., all the text with all the escapes sequences,
	 * whitespace, delays, and so on.
	 *
	 * @param ostream a plain outputStream to which output is written.
	 */
	public synchronized void setRawLogStream( OutputStream ostream )
		throws CmdSvcException
	{

		if( Env._trace ) {
			this.log.trace( "<CmdSvc:" +
				_id +
				">setRawLogStream(" + ostream + ")"
			);
		}

		// A raw log stream needs a live connection; set it after connect().
		if( this._id == 0 ) {
			throw new CmdSvcException(
				"Cannot set RawLogStream before connect()"
			);
		}

		Op op = new OpSetRawLogStream( this._id, ostream );
		this._proxy.process( op );

	}

	/**
	 * Gets the plain OutputStream to which the raw session is logged to.
	 *
	 * @return OutputStream A plain outputStream.
	 */
	public OutputStream getRawLogStream()
		throws CmdSvcException
	{

		OpGetRawLogStream op = new OpGetRawLogStream( this._id );
		this._proxy.process( op );

		// As with getSessionWriter(), the stream is read from the op instance that was processed.
		OutputStream rawLogStream = op._rawLogStream;

		if( Env._trace ) {
			this.log.trace( "<CmdSvc:" +
				_id +
				">getRawLogStream(" +
				rawLogStream +
				")"
			);
		}

		return rawLogStream;

	}

	// Utility functions

	/**
	 * Prints <code>Object obj</code> to stdout.
	 *
	 * @param obj The <code>Object</code> to print
	 */
	public static void println( Object obj )
	{
		System.out.println( obj );
	}
}
