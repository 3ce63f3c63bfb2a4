package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * One of the possible states in AuthStateMachine.
 * In this state, the session attempts to verify if authentication attempt was successful or not.
 */
class AuthStateVerify extends AuthState
{

//------------------------------------------------
// MEM
//------------------------------------------------

    // inherits all members.

//------------------------------------------------
// CTOR
//------------------------------------------------

    AuthStateVerify(String desc)
    {
        super(desc);
        this.log = LogWrapper.instance(this);
    }

//------------------------------------------------
// PUB INTERFACE
//------------------------------------------------

    /**
     * performs termination/analysis of previous authentication attempt.
     */
    AuthState process(AuthData d)
        throws CmdSvcException, AuthException
    {
        if (Env._dbg) this.log.debug("AuthStateVerify.process()");
        Session         s = d._session;

        //-------------------
        // CHANGE PROMPT IMMED AFTER CONNECT
        //-------------------
        if (s._prompt == null) {
            // this only occurs right after "connect" when no other commands have been attempted.
            s.tune();
            // Learning a prompt straight after connect counts as success, with no privilege or
            // platform check.
            if (s._prompt != null) return AuthState.Success;
            else {
                throw new CmdSvcException("Unable to learn prompt during connect()");
            }
        }

        //-------------------
        // GET PROMPT BEFORE AUTHENTICATION ATTEMPT
        //-------------------
        // find out what prompt is before we attempt authentication
        String      origPrompt = s._prompt;
        // origPrompt must be read before tune() replaces s._prompt. The initial true is
        // overwritten in both branches.
        boolean     promptChange = true;
        // now find out what it is after attempting authentication
        s.tune();
        if (origPrompt.equals(s._prompt)) {
            promptChange = false;
            if (Env._err) this.log.error("No prompt change seen during authentication attempt.");
        } else {
            promptChange = true;
            if (Env._dbg) this.log.debug("Prompt change: '" + origPrompt + "' -> '" + s._prompt + "'");
        }

        //-------------------
        // VERIFY ENABLE TO SPECIFIC LEVEL
        //-------------------
        if (d._isEnable) {
            // The enable path ignores promptChange and relies only on the privilege level.
            return this.verifyEnable(d);

        //-------------------
        // VERIFY BLADE SESSION
        //-------------------
        } else {
            return this.verifyBladeSession(d, promptChange);
        }
    }

    /**
     * verifies if we're currently at the appropriate privilege level.
     */
    private AuthState verifyEnable(AuthData d)
        throws CmdSvcException, AuthException
    {
        if (Env._trace) this.log.trace("AuthStateVerify.verifyEnable()");
        Session         s = d._session;
        int             level = d._privLevel;
        Platform        initialPlatform = d._initialPlatform;
        int             priv = 0;
        try {
            // The level is read using the initial platform's rules, not the target's.
            priv = initialPlatform.getPrivLevel(s);
        } catch (IOException e) {
            this.log.printStackTrace(e);
            throw new CmdSvcException(e.toString());
        }
        // An exact match is required, so a level above the expected one also fails. For example,
        // expected 15 and read 0 is a mismatch.
        if (priv == level) {
            return AuthState.Success;
        } else {
            if (Env._dbg) this.log.debug("Current privilege '" + priv + "' doesn't match expected '" + level + "'");
            setDAAState(d, DAAUsageState.FAILED);
            // A retry happens only if the device asked for credentials. Connected restarts the
            // cycle, and Failed is returned once the tries are exhausted. Otherwise the device
            // output, with the prompt trimmed, becomes the AuthException text.
            if (devAskedForCred(d)) {
                if (incrementTriesExceeded(d)) {
                    return AuthState.Failed;
                } else {
                    return AuthState.Connected;
                }
            } else {
                AuthException ae = new AuthException(s.trimPrompt(String.valueOf(s._buffer)));
                if (Env._dbg) this.log.printStackTrace(ae);
                throw ae;
            }
        }
    }

    /**
     * verifies whether we are in a blade session, whether previous attempt
     * has failed to enter the blade.
     */
    private AuthState verifyBladeSession(AuthData d, boolean promptChange)
        throws CmdSvcException, AuthException
    {
        if (Env._trace) this.log.trace("AuthStateVerify.verifyBladeSession()");
        Session         s = d._session;
        Platform        initialPlatform = d._initialPlatform;
        Platform        targetPlatform = d._targetPlatform;
        if (Env._dbg) this.log.debug("initialPlatform == " + initialPlatform + ", targetPlatform == " + targetPlatform);

        // if successful, we should be able to determine the current platform
        // which should in turn match the target platform.
        boolean         onTarget = false;
        try {
            onTarget = targetPlatform.isCurrentPlatform(s);
        } catch (IOException e) {
            this.log.printStackTrace(e);
            throw new CmdSvcException(e);
        }
        if (onTarget) {
            // we were already on this platform prior to attempt to enter the blade,
            // we're either really at this platform, or perhaps we just left a shell.
            if (targetPlatform != initialPlatform) {
                return AuthState.Success;
            } else if (promptChange) {
                return AuthState.Success;
            } else {
                if (devAskedForCred(d)) {
                    if (Env._dbg) this.log.debug("Unknown success/failure state in entering blade session; target & initial platforms are identical, no prompt change occurred, but device did ask for credentials, retrying...");
                    setDAAState(d, DAAUsageState.FAILED);
                    if (incrementTriesExceeded(d)) {
                        return AuthState.Failed;
                    } else {
                        return AuthState.Connected;
                    }
                } else {
                    AuthException ae = new AuthException(s.trimPrompt(String.valueOf(s._buffer)));
                    if (Env._dbg) this.log.printStackTrace(ae);
                    throw ae;
                }
            }
        } else {
            // we really are not on the desired target platform.
            Platform        curPlatform = null;
            try {
                curPlatform = Platform.discover(s);
            } catch (IOException e) {
                this.log.printStackTrace(e);
                throw new CmdSvcException(e);
            }
            // The session never left the initial platform. A prompt change here contradicts that,
            // so it is reported as an error rather than retried.
            if (curPlatform == initialPlatform) {
                if (promptChange) {
                    throw new CmdSvcException("current and initial platforms are identical (" + curPlatform + ")"
                       + "but a prompt change occurred during attempt to session into blade");
                } else {
                    if (devAskedForCred(d)) {
                        if (incrementTriesExceeded(d)) {
                            return AuthState.Failed;
                        } else {
                            return AuthState.Connected;
                        }
                    } else {
                        String msg = s._buffer.toString();
                        // When the prompt follows some output, keeps the device output that comes
                        // before the prompt, dropping the prompt and the single character just before it.
                        int promptIdx = msg.indexOf(s._prompt);
                        if (promptIdx > 0) msg = msg.substring(0, promptIdx-1);
                        AuthException ae = new AuthException(msg);
                        if (Env._dbg) this.log.printStackTrace(ae);
                        throw ae;
                    }
                }
            } else {
                // Landing on a third platform is not retried.
                throw new CmdSvcException("Current platform (" + curPlatform + ") differs from both target ("
                                                 + targetPlatform + ") and initial (" + initialPlatform + ") platforms.");
            }
        }
    }
}
