/*
 * Moves an open session into a service blade's command line and back out again. invoke saves the
 * session's newline, prompt, filter and writer, swaps in the target platform's settings, logs in
 * through that platform's bladeSession, checks that the prompt changed or that the discovered
 * platform still matches, then sets up the blade's terminal. revert sends the exit command, reads
 * until the saved prompt returns and restores the saved settings, so it relies on invoke having
 * run first on the same session.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

class OpEnterBladeSession extends OpStateChange {

    String        _oldPrompt  = "";
    StreamFilterIf _oldFilter;
    SessionWriter _oldWriter;
    String        _oldNL;
    Platform      _initialPlatform;
    Platform      _currentPlatform;
    int           _attempts;
    DAARepositoryIf _repository;

    OpEnterBladeSession(int id, String invokeCmd, String revertCmd, 
                        String deviceId,
                        DAARepositoryIf repository,
                        Platform initialPlatform, 
                        Platform targetPlatform, int attempts) {

        super(id, invokeCmd, revertCmd, deviceId, targetPlatform);
        _repository = repository;
        _initialPlatform = initialPlatform;
        _attempts = attempts;
        // Starts out equal to _platform; _platform may later be replaced by discovery, but this
        // field keeps the target passed in, and only its blade newline is read.
        _currentPlatform = targetPlatform;
        log = LogWrapper.instance(this);
    }

    Response invoke(Session session) throws CmdSvcException {

        if (Env._trace) {
            log.trace("In OpEnterBladeSession.invoke()");
        }

        _oldNL        = session.NL;               // save
        _oldPrompt    = session._prompt;          // save
        _oldFilter    = session._filter;          // save

        // With no target platform or no blade newline, the session keeps its current NL.
        if (_currentPlatform != null) {
           String newLineForBladeSession = _currentPlatform.getNewLineForBladeSession();
           if (newLineForBladeSession != null) {
              session.NL = newLineForBladeSession;
           }
        }

        if (_platform._filter != null) {
            session._filter = _platform._filter;  // replace
        }

        _oldWriter    = session._writer;          // save

        if (_platform._writer != null) {
            session._writer = _platform._writer;  // replace
        }

        // DEL is set unconditionally and not saved; revert takes it from _initialPlatform instead.
        session.DEL = _platform.DEL ;

        try {
            boolean ok = true;
            session._setTermSucceeded = false;
            // Filter, writer, NL and DEL are already swapped at this point, so if login fails or
            // throws they stay swapped until revert runs.
            ok = _platform.bladeSession(session, _invokeCmd, _deviceId, 
              _repository, _attempts, _initialPlatform);
            if (!ok) {
                throw new CmdSvcException(
                              "Unable to login to " + _platform);
            }


            _prompt = session._prompt;

            // An unchanged prompt alone is not treated as failure: the platform is rediscovered,
            // and since Platform.equals compares identity, the op fails only if discovery returns
            // a different Platform object.
            if (_prompt.equals(_oldPrompt)) {

                if (Env._err) {

                    log.error("WARNING: OpEnterBladeSession: old prompt '" 
                                       + _oldPrompt 
                                       + "' and new prompt '" 
                                       + _prompt 
                                       + "' are identical");
                }

                Platform plat = Platform.discover(session);

                if (!_platform.equals(plat)) {

                    throw new CmdSvcException(
                                    "Current platform '" + plat + 
                                    "' does not match expected platform '" +
                                       _platform + 
                                    "'.\nFailed to session into the service blade.");
                }
            }


            // An UNKNOWN target is resolved to the discovered platform, which then also drives
            // setTerm and later equals checks.
            if (_platform == Platform.UNKNOWN) {
                _platform = Platform.discover(session);
            }

            _platform.setTerm(session);
        }

        catch (IOException ioE) {
            ioE.printStackTrace();
            throw new CmdSvcException(ioE.toString());
        }

        return new Response(this);
    }

    Response revert(Session session) throws CmdSvcException {

        try {
            session.write(_revertCmd + session.NL);
            session.readUntil(_oldPrompt);
        }

        catch (IOException ioE) {
            log.printStackTrace(ioE);
            throw new CmdSvcException(ioE.toString());
        }

        session.NL     =  _oldNL;
        session._filter =  _oldFilter;
        session._writer = _oldWriter;

        // initialPlatform must be non-null here, since its DEL byte is what the session gets back.
        session.DEL = _initialPlatform.DEL ;


        session.tune();
        return new Response(this);
    }

    /**
     * Adds the saved prompt to the inherited comparison; before invoke it is "" on both sides.
     */
    boolean equals(Op op)  {

        if (!(op instanceof OpEnterBladeSession)) {
            return false;
        }

        else if (!super.equals(op)) {
            return false;
        }

        else  if (!_oldPrompt.equals(((OpEnterBladeSession)op)._oldPrompt)) {
            return false;
        }

        return true;

    }
}
