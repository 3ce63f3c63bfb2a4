/*
 * Drives one telnet login by calling process on the current state until it returns Success or
 * Failure, recording every visited state in data._states starting with Connected. A typical trace
 * is Connected, AskUser, AskPass, Success; a read failure in AskUser gives Connected, AskUser,
 * Verify, then Success or Failure.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.util.Vector;

/**
 *  <b>LoginStateMachine</b> is a state machine to manage the login
 *  traversal to log into a host via telnet.
 *
 *  @see LoginState
 */
class LoginStateMachine 
{
    LogWrapper log = LogWrapper.instance(this);
    synchronized void cycle(LoginData data) throws TelnetException, IOException 
    {
        if (Env._trace)
        {
            log.trace();
        }    

        TelnetTransport transport = data._transport;
        // Initialize the userprompt and pass prompt for state processing
        LoginState._userPrompts = transport._userPrompts;
        LoginState._passPrompts = transport._passPrompts;

        // Reads during the login use data._timeout; the finally block restores the original value
        // even when a state throws.
        int origTimeout = transport.getSoTimeout();
        transport.setSoTimeout(data._timeout);
        data._states = new Vector();
        Vector states = data._states;
        LoginState state = LoginState.Connected;
        states.add(state);
        try
        {
            while ((state != LoginState.Success) && (state != LoginState.Failure))
            {
                state = state.process(data);
                states.add(state);
            }
        }
        finally
        {
            transport.setSoTimeout(origTimeout);
        }
        Object o[] = states.toArray();
        if (Env._dbg) 
        {
            log.debug("State traversal for telnet login:");
            for (int i=0; i<o.length; i++)
            {
                log.debug(o[i]);
            }
        }
        // The terminal state's process runs once more after the timeout is restored; its returned
        // state is ignored.
        state.process(data);
        if (state == LoginState.Success) 
        {
            if (Env._dbg)
            {
                log.debug("login succeeded");
            }
            return;
        } 
        else if (state == LoginState.Failure)
        {
            throw new TelnetException("login failed");
        }
    }
}
