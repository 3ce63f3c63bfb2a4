/*
 * Runs SSH keyboard-interactive authentication. It sends one request carrying the submethods from
 * an AuthModule_KbdInteract, then passes each info request from the server to the module's handle
 * and writes back the module's response. The exchange ends when SUCCESS or FAILURE arrives, and
 * that message is returned.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

class AuthMethod_KbdInteract extends AuthMethod {

  private LogWrapper log = LogWrapper.instance(this);

  AuthMethod_KbdInteract()
  {
    _name = KbdInteract_Str;
  }

  MsgAuth authenticate(Ssh2Engine engine,
                       AuthModule authmod,
                       Ssh2String username,
                       String service)
      throws Ssh2Exception, IOException
  {
    if (Env._trace) log.trace();

    if (authmod == null) {
      throw new Ssh2AuthException("AuthModule is null");
    }

    if (!(authmod instanceof AuthModule_KbdInteract)) {
      throw new Ssh2AuthException("AuthModule is not of type " +
                                        "keyboard-interactive");
    }

    AuthModule_KbdInteract am = (AuthModule_KbdInteract)authmod;

    // Obtain submethods
    //
    Ssh2String submethods = null;
    try {
      // A null submethods value is not rejected here; it is passed to the request as it is.
      submethods = am.getSubmethods();
    }
    catch (Exception e) {
      if (Env._dbg) log.printStackTrace(e);
      if (e instanceof Ssh2Exception) {
        throw (Ssh2Exception)e;
      } else {
        throw new Ssh2Exception(e);
      }
    }
    
    // Create and send request
    //
    MsgAuthReq_KbdInteract request =
      new MsgAuthReq_KbdInteract(username, service, submethods);

    engine.write(request);

    // Get response
    //
    Msg msg = engine.read();
    // SUCCESS or FAILURE can end the method with no prompts, METHOD_SPECIFIC starts the prompt
    // loop, and anything else is logged and skipped.
    while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
           (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE) &&
           (msg._type != MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC)) {
      if (Env._err) {
        log.error("Unexpected response to keyboard-interactive authentication request: " + msg);
      }

      msg = engine.read();
    }
    MsgAuth msgAuth = (MsgAuth)msg;

    // One round per server info request; for example, with two info requests, handle is called
    // twice and two responses are written before the final SUCCESS or FAILURE is read.
    while (msg._type == MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC) {

      MsgAuthMS_KbdInteract_InfoReq ir =
        new MsgAuthMS_KbdInteract_InfoReq((MsgAuthMS)msg);

      MsgAuth_InfoResponse infoResp = (MsgAuth_InfoResponse) null;
      try {
        // Call AuthModule to handle the info request; params from the info request
        // are packaged in ir.
        //
        infoResp = am.handle(ir);
      }
      catch (Exception e) {
        if (Env._err) log.printStackTrace(e);
        if (e instanceof Ssh2Exception) {
          throw (Ssh2Exception)e;
        } else {
          throw new Ssh2Exception(e);
        }
      }

      // The response is written before the next read, so the exchange strictly alternates between
      // request and response.
      engine.write(infoResp);

      msg = engine.read();
    }

    // From here on, any message other than SUCCESS or FAILURE is logged and skipped, including a
    // later METHOD_SPECIFIC.
    while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
           (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE)) {
      if (Env._err) {
        log.error("Unexpected response to keyboard-interactive authentication: " + msg);
      }

      msg = engine.read();
    }
    msgAuth = (MsgAuth)msg;
 
    if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
      if (Env._dbg) log.debug("keyboard-interactive authentication succeeded");
      return msgAuth;
    } else if (msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
      if (Env._dbg) log.debug("keyboard-interactive authentication failed");
      return msgAuth;
    } else {
      throw new Ssh2AuthException("Logic error; non-auth message received: " + msg);
    }
  }
}
