package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;

/**
 *  <b>LoginStateSuccess</b> is the final state of a Telnet login that
 *  reached the host's command prompt.
 *  @see LoginState
 */

class LoginStateSuccess extends LoginState {
    LoginStateSuccess(String name)
    {
        super(name);
    }

    /**
     * Called once more by the state machine after the login; there is nothing left to do.
     */
    LoginState process(LoginData data)
    {
        if (Env._trace)
        {
            log.trace();
        }
        return null;
    }
}
