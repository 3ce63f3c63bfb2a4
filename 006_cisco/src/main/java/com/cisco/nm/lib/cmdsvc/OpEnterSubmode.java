/*
 * Enters and leaves a device submode by sending one command each way. A command goes through
 * session.interact when a prompt handler is given; otherwise it is written with the session's
 * newline, the op sleeps for twice the session latency and takes whatever output has arrived. Both
 * directions then trim the prompt, tune the session and record the resulting prompt in _prompt.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

class OpEnterSubmode extends OpStateChange {

    PromptHandlerIf _invokeHandler;
    PromptHandlerIf _revertHandler;

    /**
     * Only affects the debug message in the constructor; nothing else in this class reads it.
     */
    boolean _replace;

    OpEnterSubmode(int id,
            String invokeCmd,
            PromptHandlerIf invokeHandler,
            String revertCmd,
            PromptHandlerIf revertHandler,
            boolean replace, String deviceId,
            Platform platform) {

        super(id,invokeCmd,revertCmd, deviceId, platform);

        _invokeHandler = invokeHandler;
        _revertHandler = revertHandler;
        _replace = replace;
        log = LogWrapper.instance(this);

        if (Env._ver && _replace) {
            log.debug("\nOpEnterSubmode('" + invokeCmd 
                           + "') called in REPLACE MODE\n");
        }
    }

    Response invoke(Session session) throws CmdSvcException {

        String out = "";
        try {
            if (_invokeHandler != null) {
                out = session.interact(_invokeCmd, _invokeHandler);
            }

            else {
                // Any line ending that trimEndNL strips is replaced by session.NL, so the command
                // carries the session's own line ending.
                String cmd = StrUtil.trimEndNL(_invokeCmd) + session.NL; 
                session.write(cmd);

                // No prompt is waited for here: with a latency of 100 ms the op pauses 200 ms, and
                // the response holds only what arrived in that window.
                Thread.sleep(session._latency*2L);
                out = session.flushStream();
            }
        }

        catch (Exception e) {
            log.printStackTrace(e);
            throw new CmdSvcException(e.toString());
        }

        // tune runs between the two trimPrompt calls, so the output is trimmed once more after
        // tune has run.
        out = session.trimPrompt(out);
        session.tune();
        out = session.trimPrompt(out);
        _prompt = session._prompt;
        return new Response(out,this);
    }

    Response revert(Session session) throws CmdSvcException {

        String out = "";
        try {

            if (_revertHandler != null) {
                out = session.interact(_revertCmd, _revertHandler);
            }

            else {
                String cmd = StrUtil.trimEndNL(_revertCmd) + session.NL; 
                session.write(cmd);

                Thread.sleep(session._latency*2L);
                out = session.flushStream();
            }
        }

        catch (Exception e) {
            log.printStackTrace(e);
            throw new CmdSvcException(e.toString());
        }

        out = session.trimPrompt(out);
        session.tune();
        out = session.trimPrompt(out);
        _prompt = session._prompt;
        return new Response(out,this);
    }

    /**
     * Handlers and _replace are not compared, so two ops with the same commands, device and
     * platform are equal.
     */
    boolean equals(Op op) {

        if (Env._ver) {
            log.verbose("***\n\tIn OpEnterSubmode.equals()\n***");
        }

        if (!(op instanceof OpEnterSubmode)) {
            if (Env._ver) {
                log.verbose("NOT an OpEnterSubmode, returning false");
            }
            return false;
        }

        if (Env._ver) {
            log.verbose("OpEnterSubmode.equals() calling super.equals()");
        }
        if (super.equals(op)) {
            return true;
        }
        else {
            return false;
        }

    }
}
