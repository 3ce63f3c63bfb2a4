package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 *  <b>LoginStateAskPass</b> is state used during Telnet login
 *  following a username prompt.
 *  @see LoginState
 */

class LoginStateAskPass extends LoginState {
    LoginStateAskPass(String name)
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
        transport.write(data._password);
        transport.write("\r\n");
        
        // We need to check the ouput from the device 
        // when we enter the password.  If there is another 
        // user/pass prompt, then this was an invalid login.
        // If there is a banner after a successful login 
        // with a valid prompt, then that means a non-error
        // has happened.

        try
        {
            // A 100 ms pause gives the device time to answer the password before the first read.
            Thread.sleep(1000L/10);
        }
        catch (Exception e) 
        {
            throw new TelnetException(e.toString());
        }
        String out = "";

        // Note this must read at least one character
        try 
        {
            // Reading stops only once the output no longer ends in a partial prompt. This lets the
            // full-prompt checks below see complete text.
            while ((out.length() == 0)			||
                   (hasUserFragment(out))    	||
                   (hasPassFragment(out)))
            {
                out += transport.read();
            }
        } 
        catch (IOException e) 
        {
            // A read error after the password counts as a failed login. After the username, a read
            // error goes to Verify instead.
            return LoginState.Failure;
        }

        // A fresh user or password prompt after the password means the device rejected the
        // credentials.
        if (hasUserPrompt(out)) {
            if (Env._dbg)        log.debug("User prompt seen twice");
            return LoginState.Failure;
        }
        if (hasPassPrompt(out)) {
            if (Env._dbg)        log.debug("Password prompt seen twice");
            return LoginState.Failure;
        }
        if (Env._dbg)         log.debug("login banner:\n"+out);
        return LoginState.Success;
    }
}
