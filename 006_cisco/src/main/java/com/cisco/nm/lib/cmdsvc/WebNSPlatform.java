/*
 * Handles device-specific behaviour for the "webns" platform, and the instance adds itself to the
 * platform registry when it is created. Over Telnet, connect defers to the base class. Over SSH it
 * retries up to a count, which the repository may override. On each try it connects, inspects the
 * shell's opening output to pick the state the shared AuthStateMachine starts from, and runs that
 * machine while holding its lock. enable, disable and getPrivLevel infer the current mode from the
 * device's auto-complete help for a partial command rather than from a prompt.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

 class WebNSPlatform extends Platform
 {
  private LogWrapper log = LogWrapper.instance(this);

  WebNSPlatform()
  {
    super("webns");
    _userPrompts = new String[]{"Username:"};
    _passPrompts = new String[]{"Password:"};
    register( this );
  }

  protected boolean connect( Session session, String deviceId, DAARepositoryIf repository,
                                 Platform platform, int attempts )
    throws IOException, CmdSvcException, AuthException
  {
    if (Env._trace)
      log.trace("(AuthHandler)WebNSPlatform.connect()");

    if (session instanceof TelnetSession)
      return super.connect( session, deviceId, repository, platform, attempts );

    boolean ok = false;

    /* check if MAX_NOF_DAARETRIES */
    DAA daaRetries = super.getValidAttr(repository, deviceId, DAAType.MAX_NOF_DAARETRIES);
    // A repository retry count replaces the caller's attempts. A non-numeric value aborts with
    // AuthException instead of falling back to the passed count.
    if (daaRetries != null)
    {
      try
      {
        attempts = Integer.parseInt(daaRetries._value);
      }
      catch (NumberFormatException e)
      {
        if (Env._err)
          log.error(e);
        throw new AuthException("DAA (DAAType.MAX_NOF_DAARETRIES) did not give a numerical value: {" + daaRetries._value + "}");
      }

      if (Env._dbg)
        log.debug ("DAARepository has MAX_NOF_DAARETRIES defined.  Retries set to " + attempts );
    }

    {
      // One AuthData is shared across all attempts and reads credentials from the primary username
      // and password repository entries. Only its initial state is reset on each SSH attempt.
      AuthData authdata = new AuthData(session, // create AuthData structure to keep track of auth
                                       null,
                                       deviceId,
                                       repository,
                                       DAAType.PRIMARY_USERNAME,
                                       DAAType.PRIMARY_PASSWORD,
                                       attempts,
                                       null,
                                       this,
                                       false,
                                       0);

      // The loop stops at the first successful cycle or after attempts tries. If attempts is 0,
      // nothing is tried and false is returned.
      for (int i = 0; i < attempts && !ok; ++i)
      {
        try
        {
          String prompt = null;

          session.connect( "", "", this );
        
          if (session instanceof SSHSession)
          {
            prompt = ((SSHSession)session).requestShell();  //receives output from ssh connection open

            boolean isUser = false;
            boolean isPass = false;
            // Matching uses endsWith on the whole opening output. For example,
            // "Welcome\nUsername:" matches "Username:", but a prompt followed by a trailing space
            // would not match.
            for ( int k=0; k < _userPrompts.length; ++k )
            {
              if ( prompt.endsWith(_userPrompts[k]) )
              {
                isUser = true;
                if ( Env._dbg == true )
                  log.debug("Found prompt: '" + _userPrompts[k] + "'" );
              }
            }

            if (!isUser)
            {
              // if no user prompt, look for *pass* prompt
              for ( int k=0; k < _passPrompts.length; ++k )
              {
                if ( prompt.endsWith(_passPrompts[k]) )
                {
                  isPass = true;
                  if ( Env._dbg == true )
                    log.debug("Found prompt: '" + _passPrompts[k] + "'" );
                }
              }
            }

            if (isUser && isPass)
              throw new CmdSvcException("Both prompts seen during authentication:\n" + prompt);

            if (isUser) {
                authdata._initState = AuthState.AskUser;
            }
            else if (isPass) {
                authdata._initState = AuthState.AskPass;
            }
            else
            {
              if ( Env._dbg == true )
                log.debug("No username/password prompt seen for WebNS:\n" + prompt);
              // With no recognised prompt, authentication starts at verification, treating the
              // shell as already logged in.
              authdata._initState = AuthState.Verify;
            }
          }
          else if (session instanceof SSH2Session)
          {
            ((SSH2Session)session).requestShell();
            //SSH2: Shell Channel established.
          }

          AuthStateMachine machine = AuthStateMachine.instance();

          // The state machine is a single shared instance, so locking it keeps concurrent sessions
          // from running cycles through it at the same time.
          synchronized(machine)
          {
            ok = machine.cycle( authdata );
          }
        }
        catch (CmdSvcException e)
        {
          if (Env._dbg)
            log.debug("Caught non-fatal CmdSvcException");
          // Only a CmdSvcException is treated as retryable: the session is closed and the next
          // iteration reconnects. IOException and AuthException propagate out of the loop.
          session.close();
        }
      }
    }
    return ok;
  }


  /**
   * Attempt to blade into the deviceId device using cmd
   * @return whether the blade was successful
   */
  public boolean bladeSession( Session session, String cmd, String deviceId, DAARepositoryIf repository,
                               int attempts, Platform initialPlatform ) throws IOException, CmdSvcException
  {
    if (Env._trace)
      log.trace("WebNSPlatform.bladeSession()");
    return defaultBladeSession( session, cmd, deviceId, repository, attempts,
                                 initialPlatform, this );
  }


  /**
   * Escalate privilege level on a WebNS device.
   * @return whether the enable was successful
   */
  public boolean enable( Session session, int privLevel, String deviceId, DAARepositoryIf repository,
                             int attempts )
    throws IOException, CmdSvcException
  {
    if (Env._trace)
      log.trace("WebNSPlatform.enable()");

    // "en?" asks the device which commands complete "en". If "enable" is not among them, the
    // device is taken to be in enabled mode already and nothing is sent.
    String resp = session.sendAutoComplete("en?", null);

    if (resp.indexOf("enable") == -1 )
    {
      if (Env._dbg)
         log.debug( "Already in enabled mode" );
      return true;
    }

    return defaultEnable( session, "enable", privLevel, deviceId, repository,
                            attempts, this );
  }

  public void disable(Session session, int previousLevel) throws CmdSvcException
  {
    if (Env._trace)
      log.trace("WebNSPlatform.disable()");
    // The "d?" completion list is probed for "disconnect". Its absence is read as not being in
    // enabled mode, so no disable is sent.
    String resp = session.sendAutoComplete("d?", null);
      
    if (resp == null)
      throw new CmdSvcException( "Unable to find enabled mode on the device during disable" );

    if (resp.indexOf("disconnect") == -1 )
    {
      if (Env._dbg)
         log.debug( "Not in enabled mode; no need to call 'disable'" );
      return;
    }

    try
    {
      // The command is terminated with the session's own newline so it matches the line ending
      // chosen for the protocol.
      session.write("disable" + session.NL);
    }
    catch ( IOException e )
    {
      log.printStackTrace(e);
      throw new CmdSvcException(e);
    }

    session.tune();
  }

  public int getPrivLevel( Session session )  throws IOException, CmdSvcException
  {
    if (Env._trace)
      log.trace("WebNSPlatform.getPrivLevel()");

    String resp = session.sendAutoComplete("en?", null);

    // This uses the same probe as enable: no "enable" completion maps to level 15, otherwise level
    // 1. No other levels are reported.
    if (resp.indexOf("enable") == -1 )
    {
      return 15;
    }

    return 1;
  }

  public void setTerm(Session session) throws IOException, CmdSvcException
  {
    if (Env._trace)
      log.trace("WebNSPlatform.setTerm()");
    if (Env._ver)
      log.verbose("Calling 'no terminal more' on WebNS");
    session.send("no terminal more");
  }


  /**
   * Check if the device is a WebNS.  (Not IOS, not GSR, etc.)
   * Allows one to write this code without having to know the internal operating system version.
   * @param session Session to the device you are logged into in a telnetted fashion
   */
  public boolean isCurrentPlatform( Session session ) throws IOException, CmdSvcException
  {
    if (Env._trace)
       log.trace( "WebNSPlatform.isCurrentPlatform()" );

    // The pair is a command to send and the text its reply is expected to contain on this
    // platform.
    String[] uniqueCmdResponse = new String[]{"show dump-status", "Dump mode"};
    return testUniqueCmdResponse( session, uniqueCmdResponse );
  }

  public String toString()
  {
    return Env._WebNSPlatform_Desc;
  }


 }
