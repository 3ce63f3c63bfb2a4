package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * One of the possible states in AuthStateMachine.
 * This state corresponds to authentication success.
 */
class AuthStateSuccess extends AuthState
{

//------------------------------------------------
// MEM
//------------------------------------------------

    // inherits all members.

//------------------------------------------------
// CTOR
//------------------------------------------------

    AuthStateSuccess(String desc)
    {
        // Terminal state: cycle() never calls it inside the loop, only once after the loop ends.
        super(desc);
        this.log = LogWrapper.instance(this);
    }

//------------------------------------------------
// PUB INTERFACE
//------------------------------------------------

    /**
     * invoked when session is at terminal success state.
     * There's no move after this, so this method only records the DAA usage state.
     */
    AuthState process(AuthData d)
        throws CmdSvcException, AuthException
    {
        if (Env._trace) this.log.trace("AuthStateSuccess.process()");
        setDAAState(d, DAAUsageState.SUCCESSFUL);
        // The null return is never used, because AuthStateMachine ignores the result of the final
        // process() call.
        return null;
    }
}
