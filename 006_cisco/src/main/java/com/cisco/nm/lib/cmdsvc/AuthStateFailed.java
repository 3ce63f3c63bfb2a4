/*
 * Ends a failed login. It cleans up the session, marks each credential the device asked for as
 * FAILED in the repository, and returns null as the next state.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class AuthStateFailed extends AuthState
{
	AuthStateFailed(String name) {
		super(name);
		log = LogWrapper.instance(this);
	}

	AuthState process(AuthData data)
		throws CmdSvcException, AuthException
	{
		if (Env._dbg) { log.debug("AuthStateFailed.process()"); } 
		cleanUpSession(data);
		setDAAState(data, DAAUsageState.FAILED);
		return null;
	}
}
