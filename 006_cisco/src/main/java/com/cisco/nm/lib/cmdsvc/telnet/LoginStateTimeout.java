package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

/**
 *  <b>LoginStateTimeout</b> is state used during Telnet login
 *  when the host has sent nothing since the connection opened.
 *  @see LoginState
 */

class LoginStateTimeout extends LoginState {
    LoginStateTimeout(String name)
    {
        super(name);
    }

    /**
     * Nudges the host with a newline and goes on by what comes back: a login prompt is answered,
     * other text is verified, and silence again ends the login, so this state never loops.
     */
    LoginState process(LoginData data) throws TelnetException, IOException
    {
        if (Env._trace)
        {
            log.trace();
        }
        TelnetTransport transport = data._transport;
        transport.write("\r\n");
        String out = "";
        try
        {
            while ((!StrUtil.containsText(out)) ||
                   (hasUserFragment(out))      ||
                   (hasPassFragment(out)))
            {
                out += transport.read();
            }
        }
        catch (IOException e)
        {
            if (Env._err)
            {
                log.error("No answer to a newline during login; output:\n{" + out + "}");
            }
            return LoginState.Failure;
        }
        if (hasUserPrompt(out))
            return LoginState.AskUser;
        if (hasPassPrompt(out))
            return LoginState.AskPass;
        return LoginState.Verify;
    }
}
