/*
 * Opens and authenticates a device session. Before connecting it copies the address, port, filter,
 * writer, delete character, SSH2 auth provider and timeouts onto the session. It then connects
 * through the platform with the given number of attempts, records the resulting prompt, discovers
 * the platform when it is UNKNOWN, and sets the terminal. Reverting closes the session.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.ssh2.AuthProviderIf;

import java.io.IOException;

/*
** OpConnect -> OpStateChange
*/
class OpConnect extends OpStateChange
{
	InitData _initdata;
	int _parentId;
	int _attempts;
	DAARepositoryIf _repository;
	AuthProviderIf _ssh2AuthProvider;
	LogWrapper log=LogWrapper.instance(this);

	OpConnect(int opId, String deviceId,
		DAARepositoryIf repository,
		InitData initdata,
		int parentId,
		int attempts,
		AuthProviderIf authProvider)
	{
		// The platform comes from initdata, so initdata must not be null.
		super(opId,deviceId,initdata._platform);
		_repository=repository;
		_initdata=initdata;
		_parentId=parentId;
		_attempts=attempts;
		_invokeCmd="connect";
		_ssh2AuthProvider=authProvider;
	  	_revertCmd="";
	}

	Response invoke(Session session)
		throws CmdSvcException
	{
		// set IP
		session._ip=_initdata._ip;
		session._port=_initdata._port;

		// set filter
		if (_platform._filter!=null) 
		session._filter=_platform._filter;

		// set writer
		if (_platform._writer!=null) 
		session._writer=_platform._writer;

		// set delete char
		session.DEL=_platform.DEL;

		// set ssh2 auth provider(if defined and available)
		if (session instanceof SSH2Session && 
		_ssh2AuthProvider!=null)
		{
			((SSH2Session)session).setAuthProvider(_ssh2AuthProvider);
		}

		// set transport timeout(if set)
		if (_initdata._transportTimeoutMillis!=null)
		{
		// A transport timeout is applied only when initdata gives one, and _isTimeoutSet marks
		// that it was set explicitly.
		session._soTimeout=_initdata._transportTimeoutMillis.intValue();
		session._isTimeoutSet=true;
		}

		// set force-timeout
		session._forceTimeout=_initdata._forceTimeout;

		// connect and authenticate with maxAttempts
		boolean rc=false;
		try
		{
			// _platform is both the receiver and the target platform argument.
			rc=_platform.connect(session,_deviceId,_repository,
			_platform,_attempts);
		}
		catch (IOException e)
		{
			log.printStackTrace(e);
			throw new CmdSvcException(e);
		}
		if (!rc)
		{
			// A false result, not an exception, means authentication failed; with _attempts 3 the
			// message reads "Authentication failed on device 3 times".
			throw new AuthException(
			new StringBuffer("Authentication failed on device ").
			append(_attempts).append(" times").toString());
		}
		if (Env._ver) log.verbose(
		new StringBuffer("OpConnect, setting _prompt to '").
		append(_prompt).append("'\n").toString());
		_prompt=session._prompt;

		// auto-discover platform, if not set
		try
		{
			// Discovery replaces _platform on this operation, so setTerm() and any later use of
			// this op work with the discovered platform.
			if (_platform==Platform.UNKNOWN)
			_platform=Platform.discover(session);
			_platform.setTerm(session);
		}
		catch (IOException e)
		{
			log.printStackTrace(e);
			throw new CmdSvcException(e);
		}

		return new Response(this);
	}

	Response revert(Session session) 
		throws CmdSvcException
	{
		session.close();
		return new Response(this);
	}

	boolean equals(Op op)
	{
		if (!(op instanceof OpConnect)) return false;
		// Two connect operations are equal only when their InitData is equal; opId and deviceId
		// are not compared.
		if (_initdata.equals(((OpConnect)op)._initdata))
		    return true;		
		else
		    return false;
	}

	public static void println(Object out)
	{
		System.out.println(out);
	}
}
