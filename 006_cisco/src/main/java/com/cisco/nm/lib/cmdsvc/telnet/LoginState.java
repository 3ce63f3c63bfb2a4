/*
 * Defines the base for the telnet login states: each state's process reads and writes through the
 * LoginData transport and returns the next state, and LoginStateMachine compares these static
 * instances by identity to detect the end of a login. The prompt arrays are static and shared by
 * every state; LoginStateMachine.cycle fills them from the transport before the first process
 * call, and the prompt and fragment helpers below read them.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

/**
 *  <b>LoginState</b> represents the different states in 
 *  a traversal to log into a host via telnet.
 *
 *  @see LoginData
 */

abstract class LoginState {
    String      _name;
    /**
     * Shared by all states and all machines; the helpers loop over these arrays, so they must be
     * assigned before any helper runs.
     */
    static String[]  _userPrompts;
    static String[]  _passPrompts;
    public String toString()
    {
        return _name;
    }
    LoginState(String name)
    {
        _name = name;
    }
    abstract LoginState process(LoginData data) throws TelnetException, IOException;

    LogWrapper log = LogWrapper.instance(this);

    static final LoginState  Connected      = new LoginStateConnected("Connected");    
    static final LoginState  AskUser        = new LoginStateAskUser("AskUser");    
    static final LoginState  AskPass        = new LoginStateAskPass("AskPass");    
    static final LoginState  Timeout        = new LoginStateTimeout("Timeout");    
    static final LoginState  Verify         = new LoginStateVerify("Verify");    
    static final LoginState  Success        = new LoginStateSuccess("Success");    
    static final LoginState  Failure        = new LoginStateFailure("Failure");    

    /**
     * Trims both the input and each prompt before the suffix test, so "Username: \r\n" ends with
     * "Username:"; the loop does not stop at the first match, so each matching prompt is logged.
     * Null or empty input returns false.
     */
    boolean hasUserPrompt(String input)
    {
        if ((input == null) || (input.length()==0))
            return false;

        boolean isUser = false;
        for (int i=0; i<_userPrompts.length; i++) 
        {
            if (input.trim().endsWith(_userPrompts[i].trim()))
            {        
                isUser = true;
                if (Env._dbg)
                {
                    log.debug("Found prompt: '" + _userPrompts[i] + "'");
                }    
            }
        }
        return isUser;
    }
    /**
     * Same trimmed suffix rule as hasUserPrompt, applied to the password prompts.
     */
    boolean hasPassPrompt(String input)
    {
        if ((input == null) || (input.length()==0))
            return false;
        boolean isPass = false;
        for (int i=0; i<_passPrompts.length; i++) 
        {
            if (input.trim().endsWith(_passPrompts[i].trim()))
            {        
                isPass = true;
                if (Env._dbg)
                {

                    log.debug("Found prompt: '" + _passPrompts[i] + "'");
                }    
            }
        }
        return isPass;
    }
    /**
     * Passes the user prompts and CR and LF as separators to StrUtil.endsWithFragment; the AskUser
     * and AskPass read loops keep reading while this returns true.
     */
    boolean hasUserFragment(String input)
    {
        if ((input == null) || (input.length() == 0))
            return false;
        boolean hasFrag = StrUtil.endsWithFragment(input, _userPrompts,
            new String[] {"\n", "\r"});
        if (hasFrag && Env._dbg)
        {
            log.debug("Username prompt fragment seen: {" + input + "}");
        }
        return hasFrag;
    }
    boolean hasPassFragment(String input)
    {
        if ((input == null) || (input.length() == 0))
            return false;
        boolean hasFrag = StrUtil.endsWithFragment(input, _passPrompts,
                new String[] {"\n", "\r"});
        if (hasFrag && Env._dbg) {
            log.debug("Password prompt fragment seen: {" + input + "}");
        }
        return hasFrag;
    }
}
