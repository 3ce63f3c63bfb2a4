/*
 * Handles the step after a username prompt: it sends the username and CR/LF, pauses 100 ms, then
 * reads until the output holds text that does not end in a prompt fragment. A password prompt
 * leads to AskPass, and a failing read leads to Verify, which tests the session with a newline.
 * Any other output, including a repeated user prompt, ends in Failure.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

/**
 *  <b>LoginStateAskUser</b> is state used during Telnet login
 *  following a username prompt.
 *  @see LoginState
 */

class LoginStateAskUser extends LoginState {
    LoginStateAskUser(String name)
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
        transport.writeStringEchoRemove(data._username);
        transport.write("\r\n");
        
        // We need to check the ouput from the device 
        // when we enter the username.  If there is a password
        // prompt, then this was a "valid" login.  If reading
        // fails, we need to verify first.
        try
        {
            // 1000L/10 is a 100 ms pause; an interruption is rethrown as a TelnetException.
            Thread.sleep(1000L/10);
        }
        catch (Exception e) 
        {
            throw new TelnetException(e.toString());
        }
        String out = "";
        try 
        {
            // Keeps appending reads while the output has no text or ends in a user or password
            // fragment, so the prompt checks below only run on output that does not end in a
            // fragment.
            while ((!StrUtil.containsText(out))      ||
                   (hasUserFragment(out))    ||
                   (hasPassFragment(out)))
            {
                if (Env._ver) 
                {
                    log.verbose("In LoginStateAskUser.while() loop");
                }
                out += transport.read();
                if (Env._ver) 
                {
                    log.verbose("out ==\n{" + out + "}");
                }
            }
        } 
        catch (IOException e) 
        {
            if (Env._dbg)
            {
                log.debug("login output:\n"+out);
            }
            if (Env._ver)
            {
                log.verbose("Got an IOException, returning LoginState.Verify");
            }
            // A failed read is not counted as a failed login here; Verify decides by sending a
            // newline and looking for prompts.
            return LoginState.Verify;
        }
        // Checked before the user prompt, so a password prompt takes precedence.
        if (hasPassPrompt(out))    
        {
            if (Env._ver)
            {
                log.verbose("hasPassPrompt()==true, returning LoginState.AskPass");
            }
            return LoginState.AskPass;

        }
        else if (hasUserPrompt(out))     
        {
            // A second user prompt is only logged; control falls through to Failure like any other
            // output.
            if (Env._dbg)
            {
                log.debug("User prompt seen twice");
            }
        }
        if (Env._ver)
        {
            log.verbose("Something else is going on here; out ==\n{" + out + "}");
        }
        if (Env._ver)
        {
            log.verbose("Returing LoginState.Failure");
        }
        return LoginState.Failure;
    }
}
