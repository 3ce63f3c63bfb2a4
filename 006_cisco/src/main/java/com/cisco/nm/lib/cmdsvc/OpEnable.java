/*
 * Raises a session to a target privilege level and, on revert, lowers it back to the level found
 * before. When the session is already at the target, it sends nothing and marks defaultIsPriv, so
 * revert also does nothing.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

class OpEnable extends OpStateChange
{
	protected int _initialLevel;
	protected int _targetLevel;
	protected DAARepositoryIf _repository;
	protected int _attempts;
	boolean defaultIsPriv=false; // flag to know 'disable' unnecessary

	OpEnable(int opId,String deviceId,DAARepositoryIf repository,
		Platform platform,int level,int attempts)
	{
		super(opId,deviceId,platform);
		this.log=LogWrapper.instance(this);
		this._targetLevel=level;
		this._repository=repository;
		this._attempts=attempts;
		this._invokeCmd="enable";
		this._revertCmd="disable";
	}

	Response invoke(Session session)
		throws CmdSvcException
	{
		if (Env._trace) log.trace("OpEnable.invoke()");

		// check if already at the target level.  if so, do nothing
		String oldPrompt=session._prompt;
		boolean ok=true;
		try
		{
			// The level read here is the one revert() disables back to.
			_initialLevel=_platform.getPrivLevel(session);
			// For example, a session already at 15 with target 15 returns at once, without sending
			// enable or terminal commands.
			if (_initialLevel==_targetLevel)
			{
				if (Env._dbg) log.debug(new StringBuffer("Current privilege level is already ").
					append(_targetLevel).append(" no need to send enable command").toString());
				defaultIsPriv=true;
				_prompt=session._prompt;
				return new Response(this);
			}

			ok=_platform.enable(session,_targetLevel,_deviceId, _repository,_attempts);
		    // A false result from enable() becomes an exception, so a failed enable never returns
		    // a Response.
		    if (!ok)
			{
			throw new CmdSvcException(new StringBuffer("Cannot enable privilege mode 15 on ").append(_platform).toString());
			}

			_prompt=session._prompt;
			// An unchanged prompt is only logged as an error; the operation still succeeds.
			if (_prompt.equals(oldPrompt) && Env._err)
			  log.error(new StringBuffer("The prompt '").
			  append(_prompt).append("' did not change during enable()").toString());

			// Sent only after a successful enable, not when the level was already at the target.
			_platform.setTermEnable(session);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new CmdSvcException(e.toString());
		}

		return new Response(this);
	}

	Response revert(Session session)
		throws CmdSvcException
	{
		if (Env._trace) log.trace("OpEnable.revert()");

		// short circuit if necessary
		if (defaultIsPriv)
		{
			if (Env._dbg) log.debug("'disable' unnecessary, default is privileged for this user");
			return new Response(this);
		}

		// For example, an initial level of 1 sends "disable 1" on IOS.
		_platform.disable(session,_initialLevel);
		return new Response(this);
	}

	boolean equals(Op op)
	{
		if (!(op instanceof OpEnable)) return false;
		// Two enable operations are equal when the base class says they are equal and they have
		// the same target level.
		if (!super.equals(op)) return false;
		if (_targetLevel==((OpEnable)op)._targetLevel) return true;
		return false;
	}
}
