package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

/**
 *  <b>LoginStateVerify</b> is state used during Telnet login
 *  following a failure to automatically detect a login
 *  successful or not.  
 *  @see LoginState
 */

class LoginStateVerify extends LoginState {
    LoginStateVerify(String name)
    {
        super(name);
    }
    LogWrapper log = LogWrapper.instance(this);
    LoginState process(LoginData data) throws TelnetException, IOException 
    {
        if (Env._trace)
        {
            log.trace();
        }    
        TelnetTransport transport = data._transport;
        // Send a newline and make sure no login prompt comes back
        try
        {
            // A 100 ms pause lets any pending output arrive before the probe is sent.
            Thread.sleep(1000L/10);
        }
        catch (Exception e) 
        {
            throw new TelnetException(e.toString());
        }

        // A bare CRLF is sent as a probe. A logged-in session answers with a command prompt, while
        // a login screen answers with another user or password prompt.
        transport.write("\r\n");
        String out = "";

        // Reads until the output holds text. A read timeout here propagates as IOException instead
        // of returning a state.
        while (!StrUtil.containsText(out))
            out += transport.read();
        if (Env._dbg)
        {
            log.debug("Echoed output in LoginStateVerify:\n{" + out + "}");
        }
        // Full prompts and trailing partial prompts both mean the session is still at login.
        if (!hasUserPrompt(out) &&
            !hasPassPrompt(out) &&
            !hasUserFragment(out) &&
            !hasPassFragment(out))
        {
          return LoginState.Success;
        }
        else if (Env._err)
        {
            log.error("login verification failed");
        }
        return LoginState.Failure;
    }
}
