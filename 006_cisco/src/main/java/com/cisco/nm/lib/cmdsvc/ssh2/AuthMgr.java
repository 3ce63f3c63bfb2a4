package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * Drives client authentication. It requests the ssh-userauth service, sends "none" to learn the
 * allowed methods, then tries those methods in the server's order.
 */
class AuthMgr {
  static AuthMethod PubKey = new AuthMethod_PubKey();
  static AuthMethod Password = new AuthMethod_Password();
  static AuthMethod HostBased = new AuthMethod_HostBased();

  private Ssh2Engine _engine;

  LogWrapper log = LogWrapper.instance(this);

  AuthMgr(Ssh2Engine engine) {
    _engine = engine;
  }

  boolean authenticate(AuthProviderIf provider)
    throws Ssh2Exception, IOException
  {
    if (Env._trace) log.trace();

    if (provider == null) {
      throw new Ssh2Exception("No AuthProviderIf specified");
    }

    // Put 'ssh-userauth' service request in the queue
    //
    MsgEncodeIf request = new Msg_ServiceRequest("ssh-userauth");
    _engine.write(request);

    // Read return message (expecting SSH_MSG_SERVICE_ACCEPT)
    //
    Msg msg = _engine.read();
    // Anything that arrives before SERVICE_ACCEPT is logged and discarded.
    while (msg._type != MsgType.SSH_MSG_SERVICE_ACCEPT) {
      if (Env._err) {
        log.error("Received " + msg + " instead of " + MsgType.SSH_MSG_SERVICE_ACCEPT);
      }

      msg = _engine.read();
    }

    // The 'ssh-userauth' service request has been granted.  Send the
    //   authentication request message and read the response, looping while
    //   banner messages come in.
    //
    // Get user name for the auth request
    //
    Ssh2String username = null;
    try {
      // The provider picks the username per host IP.
      username = provider.getUsername(_engine.getHostIp());
    }
    catch (Exception e) {
      if (Env._err) log.printStackTrace(e);
      if (e instanceof Ssh2Exception) {
        throw (Ssh2Exception)e;
      } else {
        throw new Ssh2Exception(e);
      }
    }

    if (username == null) {
      throw new Ssh2Exception("AuthProviderIf did not provide a username");
    }

    // Create and send 'none' authentication request
    //
    request = new MsgAuthReq_None(username, "ssh-connection");
    _engine.write(request);

    // Loop through responses...
    //
    msg = _engine.read();
    // Banners may come any number of times before the verdict and are passed to the provider.
    // Other messages are logged and skipped.
    while (true) {

      if ((msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) ||
          (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS)) {
        break;
      } else if (msg._type == MsgType.SSH_MSG_USERAUTH_BANNER) {
        try {
          provider.receiveBanner((MsgAuth_Banner)msg);
        }
        catch (Exception e) {
          if (Env._err) log.printStackTrace(e);
          if (e instanceof Ssh2Exception) {
            throw (Ssh2Exception)e;
          } else {
            throw new Ssh2Exception(e);
          }
        }
      } else if (Env._err) {
        log.error("Received " + msg + " instead of " + MsgType.SSH_MSG_USERAUTH_FAILURE);
      }

      msg = _engine.read();
    }

    // A server that accepts 'none' needs no credentials, and that counts as success.
    if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
      if (Env._err) {
        log.error("Warning: Received USERAUTH_SUCCESS in response to 'none' authentication request");
      }
      return true;
    }

    // Attempt to authenticate using these auth methods:
    //
    MsgAuth_Failure fail = (MsgAuth_Failure)msg;
    Ssh2String okAuths = fail._okAuths;
    String[] methods;
 
    if (Env._dbg) log.debug("Valid authentication methods: " + okAuths);
    // The comma-separated list keeps the server's order.
    methods = okAuths.tokenize(",");

    // Iterate through the server-supplied authentication methods which are
    //   valid.  For each, see if the AuthProviderIf supports the authmethod
    //   and, if it does, see if that method succeeds.
    //
    boolean success = false;
    // Methods the provider has no module for are skipped. If the provider has a module but
    // getMethod does not know the name, this aborts with an exception.
    for (int i = 0; (i < methods.length) && !success; i++) {
      String method = methods[i];

      AuthModule module = null;
      try {
        module = provider.getAuthModule(method);
      }
      catch (Exception e) {
        if (Env._err) log.printStackTrace(e);
        if (e instanceof Ssh2Exception) {
          throw (Ssh2Exception)e;
        } else {
          throw new Ssh2Exception(e);
        }
      }

      if (module == null) {
        if (Env._dbg) log.debug("'" + method + "' authentication method unsupported");
        continue;
      } else {
        if (Env._dbg) log.debug("'" + method + "' authentication method supported");

        // Call the corresponding AuthMethod's authenticate() method, passing
        //   in the appropriate AuthModule.
        //
        AuthMethod am = AuthMethod.getMethod(method);
        if (am == null) {
          throw new Ssh2Exception("Unknown authentication method: '" + method + "'");
        }
        MsgAuth msgAuth = am.authenticate(_engine, module, username, "ssh-connection");

        if (msgAuth == null) {
          if (Env._dbg) log.debug(am + " failed");
          return false;
        }

        // The first method actually tried decides the result. Its failure returns false even when
        // later methods are listed.
        if (msgAuth._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
          if (Env._dbg) log.debug(am + " failed");
          return false;
        } else if (msgAuth._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
          if (Env._dbg) log.debug(am + " successfully authenticated");
          return true;
        } else {
          throw new Ssh2AuthException("Not an authentication message: " + msgAuth);
        }
      }
    }
    // Reached when the provider has no module for any listed method, including when the list is
    // empty.
    if (Env._err) log.error("All authentication methods failed");
    return false;
  }
}
