package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;

/**
 *  <b>LoginStateFailure</b> is the final state of a Telnet login that
 *  the host refused; the state machine then throws.
 *  @see LoginState
 */

class LoginStateFailure extends LoginState {
    LoginStateFailure(String name)
    {
        super(name);
    }

    LoginState process(LoginData data)
    {
        if (Env._err)
        {
            log.error("Telnet login as '" + data._username + "' failed");
        }
        return null;
    }
}
