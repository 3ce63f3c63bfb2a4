/*
 * Runs SSH password authentication by sending the password from an AuthModule_Password. If the
 * server replies with a method-specific message, it is treated as a password-change request: the
 * module's changePassword supplies a new password, and the same request is resent with it set.
 * Change rounds repeat until the server answers SUCCESS or FAILURE, and that message is returned.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

class AuthMethod_Password extends AuthMethod {
  LogWrapper log = LogWrapper.instance(this);

  AuthMethod_Password()
  {
    _name = Password_Str;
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

    if (!(authmod instanceof AuthModule_Password)) {
      throw new Ssh2AuthException("AuthModule is not of type password");
    }

    AuthModule_Password am = (AuthModule_Password)authmod;

    // Obtain password
    //
    Ssh2String password = null;
    try {
      password = am.getPassword();
    }
    catch (Exception e) {
      if (Env._dbg) log.printStackTrace(e);
      if (e instanceof Ssh2Exception) {
        throw (Ssh2Exception)e;
      } else {
        throw new Ssh2Exception(e);
      }
    }

    if (password == null) {
      throw new Ssh2Exception("AuthModule returned a null password");
    }
    
    // Create and send request
    //
    MsgAuthReq_Password request =
      new MsgAuthReq_Password(username, service, password);

    engine.write(request);

    // Get response
    //
    Msg msg = engine.read();
    // Waits for one of the three auth replies; any other message is logged and skipped.
    while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
           (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE) &&
           (msg._type != MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC)) {
      if (Env._err) {
        log.error("Unexpected response to password authentication request: " + msg);
      }

      msg = engine.read();
    }
    MsgAuth msgAuth = (MsgAuth)msg;
 
    // SUCCESS or FAILURE ends the exchange here, so only METHOD_SPECIFIC reaches the change loop
    // below.
    if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
      if (Env._dbg) log.debug("Password authentication succeeded");
      return msgAuth;
    } else if (msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
      if (Env._dbg) log.debug("Password authentication failed");
      return msgAuth;
    }

    while (msg._type == MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC) {

      // The METHOD_SPECIFIC message is parsed as a change request, and its prompt and language tag
      // are passed to the module.
      MsgAuthMS_Pass_ChangeReq pc =
        new MsgAuthMS_Pass_ChangeReq((MsgAuthMS)msg);

      Ssh2String newPass = null;
      try {
        // Exceptions from the module stop authentication: Ssh2Exceptions propagate, and others are
        // wrapped in Ssh2Exception.
        newPass = am.changePassword(pc._prompt, pc._langTag);
      }
      catch (Exception e) {
        if (Env._err) log.printStackTrace(e);
        if (e instanceof Ssh2Exception) {
          throw (Ssh2Exception)e;
        } else {
          throw new Ssh2Exception(e);
        }
      }

      // A null new password aborts with Ssh2AuthException instead of resending.
      if (newPass == null) {
        throw new Ssh2AuthException("Password AuthModule returned a new password == null");
      }

      // The request built above is reused; it still holds the original password, and only _newPass
      // is set before it is written again.
      request._newPass = newPass;

      engine.write(request);

      msg = engine.read();
      while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
             (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE) &&
             (msg._type != MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC)) {
        if (Env._err) {
          log.error("Unexpected response to password authentication request: " + msg);
        }
  
        msg = engine.read();
      }
      msgAuth = (MsgAuth)msg;
 
      // Another METHOD_SPECIFIC means the change was refused, so the loop asks the module again
      // with the new prompt; a module that keeps supplying refused passwords keeps the loop
      // running.
      if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
        if (Env._dbg) log.debug("Password authentication succeeded");
        return msgAuth;
      } else if (msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
        if (Env._dbg) log.debug("Password authentication failed");
        return msgAuth;
      } else if (msg._type == MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC) {
        if (Env._dbg) log.debug("Password change attempt failed, retrying...");
        continue;
      } else {
        throw new Ssh2AuthException("Logic error; non-auth message received: " + msg);
      }
    }

    throw new Ssh2AuthException("Logic error; non-auth message received: " + msg);
  }
}
