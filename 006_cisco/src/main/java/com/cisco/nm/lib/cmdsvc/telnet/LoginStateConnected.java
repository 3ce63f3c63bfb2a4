package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 *  <b>LoginStateConnected</b> is state used during Telnet login
 *  following a successful (TCP) connection to the remote host.
 *  @see LoginState
 */

class LoginStateConnected extends LoginState {
    LoginStateConnected(String name)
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
        try
        {
            // A 200 ms pause gives the device time to send its banner before the first read.
            Thread.sleep(1000L/5);
        }
        catch (Exception e)
        {
            throw new TelnetException(e.toString());
        }    

        String out = "";
	boolean dataRead = false;

	// Watch dog timer, used when data._forceTimeout is set
	int watchDogTimeout = (data._timeout > 20000) ? data._timeout : 20000; // msecs

	if (data._forceTimeout && Env._dbg)
		log.debug("Force timeout on. Watch dog timeout is " + watchDogTimeout);

	long then = System.currentTimeMillis();
	long now;
        // We need to check the ouput from the device 
        // while we're, literally, waiting for a login prompt
        // to arrive.
        for (;;)
        {
            try 
            {
                String tmp = transport.read();
                if ((tmp != null) && (tmp.length() > 0)) 
		{
                    dataRead = true;
                    out += tmp;
                }
            } 
            catch (IOException e) 
            {
                // Nothing read yet means a timeout; otherwise verify the login
                if (!dataRead)
                  return LoginState.Timeout;
		else
                  return LoginState.Verify;
            }

            // The user prompt is tested first. A device that asks only for a password goes
            // straight to AskPass.
            if (hasUserPrompt(out))     
                return LoginState.AskUser;

            if (hasPassPrompt(out))     
                return LoginState.AskPass;

	    // check for watch dog timeout
	    now = System.currentTimeMillis();
	    // The watchdog is checked only between reads, so the total wait can exceed it by up to one
	    // read timeout.
	    if (data._forceTimeout && ((now - then) > watchDogTimeout))
	      break;
        }

	if (Env._err)
	  log.error("No user prompt after waiting for " + watchDogTimeout + " msecs.");
        if (Env._dbg)
	  log.debug("Data received from the device so far is " + out);

	// This is reached only through the watchdog break.
	throw new TelnetException("Login timedout. Waited for the possible " +
				  "login prompts for " + watchDogTimeout + " msecs. " +
				  "Data from the device did not match any of the user prompts.");

    }
}
