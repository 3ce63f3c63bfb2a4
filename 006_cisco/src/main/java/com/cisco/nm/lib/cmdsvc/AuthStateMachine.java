/*
 * Drives one authentication run by calling process on the current AuthState of an AuthData and
 * moving to whatever state that call returns, until it reaches Success or Failed. Every state
 * passed through is pushed onto d._states, so the stack records the whole path with the most
 * recent state on top. Session capture is switched on for the run, so the device output is
 * available for the failure messages. Success returns true. A failure after the device asked for a
 * user name or password throws AuthException, and any other failure throws CmdSvcException.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.util.Stack;

/**
 * This class is an implementation of a state machine responsible for
 * managing the process of authenticating into a particular platform
 * and getting to some desired privilege level (eg. enabled).
 */
public class AuthStateMachine
{
//-----------------------------------------
// SINGLETON
//-----------------------------------------

    public static AuthStateMachine instance()
    {
        // The single instance is created lazily on the first call, and every later call returns
        // that same object.
        if (_self == null) {
            _self = new AuthStateMachine();
        }
        return _self;
    }
    private static AuthStateMachine _self;


//-----------------------------------------
// CTOR
//-----------------------------------------

    private AuthStateMachine()
    {
    }


//-----------------------------------------
// MEMBERS
//-----------------------------------------

    LogWrapper      log = LogWrapper.instance(this);


//-----------------------------------------
// PUB INTERFACE
//-----------------------------------------

    /**
      * cycles through authentication states until entering the endState.
      * @return true upon success.
      * @throws AuthException if failure occurs.
      */
    public boolean cycle(AuthData d)
        throws CmdSvcException, AuthException
    {
        if (Env._trace) log.debug("AuthStateMachine.cycle()");
        if (Env._dbg) log.debug("------------------------------");
        if (Env._dbg) log.debug(d);
        if (Env._dbg) log.debug("------------------------------");
        Session         session = d._session;
        // Capture fills session._buffer with device output, which the failure branches below print
        // and embed in their messages.
        session.setCapture(true);
        Stack           states = d._states;
        AuthState       state = d._initState;

        if (Env._dbg && state != AuthState.Connected) {
            log.debug("Initial state is: " + state);
        }
        // Each process call returns the next state, and the old state is pushed only after the
        // transition. A path Connected -> AskPass -> Verify -> Success leaves Connected, AskPass
        // and Verify on the stack before the terminal step.
        while (state != AuthState.Success && state != AuthState.Failed) {
            AuthState   prevState = state;
            state = state.process(d);
            states.push(prevState);
            if (Env._dbg) log.debug("State change: '" + prevState + "' -> '" + state + "'");
        }
        // The terminal state is processed once more so it can do its own work, and its return
        // value is ignored. Success, for example, records the DAA usage state and returns null.
        state.process(d);
        states.push(state);
        if (Env._dbg) {
            // A clone is popped for logging, so d._states stays intact for the contains checks
            // below.
            Stack   clone = (Stack)states.clone();
            log.debug("State change sequence (reverse order) in AuthStateMachine.cycle():");
            while (!clone.empty()) {
                log.debug(clone.pop());
            }
        }
        session.setCapture(false);
        if (state == AuthState.Success) {
            if (Env._dbg) log.debug("Authentication successful in AuthStateMachine.cycle()");
            return true;
        } else if (state == AuthState.Failed) {
            // If AskUser or AskPass was visited, the device did prompt for credentials, so the
            // failure is reported as bad credentials. The wording depends on whether enable mode
            // was the goal.
            if (states.contains(AuthState.AskUser) || states.contains(AuthState.AskPass)) {
                if (Env._dbg) log.debug("AuthState stack contains AskUser and/or AskPass");
                if (Env._dbg) log.debug("Complete device output:\n" + "{" + session._buffer + "}");
                String plat = d._targetPlatform.toString();
                String msg;
                if (d._isEnable) {
                    msg = "Failed credentials: Unable to enter enabled mode on " + plat;
                } else {
                    msg = "Failed credentials: Unable to login to " + plat;
                }
                throw new AuthException(msg);
            } else {
                // With no credential prompt on the path, the cause is unknown, so the captured
                // output with the prompt trimmed is returned to the caller.
                String msg = "Authentication failed for unknown reason.  Device output:\n"
                             + session.trimPrompt(String.valueOf(session._buffer));
                if (Env._err) log.error(msg);
                throw new CmdSvcException(msg);
            }
        } else {
            throw new CmdSvcException("Unknown AuthState Error (" + state + ")");
        }
    }
}
