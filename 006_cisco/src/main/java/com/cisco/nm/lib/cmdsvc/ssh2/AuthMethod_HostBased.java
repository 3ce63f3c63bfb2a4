/*
 * Performs SSH host-based authentication. It takes the client's host key pairs, hostname and user
 * name from an AuthModule_HostBased, signs one request per key pair with that pair's private key,
 * and sends it through the engine. Key pairs are tried in array order until the server answers
 * SUCCESS or a FAILURE whose method list no longer names hostbased.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

class AuthMethod_HostBased extends AuthMethod {
  LogWrapper log = LogWrapper.instance(this);

  AuthMethod_HostBased()
  {
    _name = HostBased_Str;
  }

  MsgAuth authenticate(Ssh2Engine engine,
                       AuthModule authmod,
                       Ssh2String username,
                       String service)
      throws Ssh2Exception, IOException
  {
    if (Env._trace) log.trace();

    if (Env._err) {
      log.error("Warning: host based authentication is experimental");
    }

    // Validation runs before any network I/O, so a missing or wrong module fails before any
    // request is written.
    if (authmod == null) {
      throw new Ssh2AuthException("AuthModule is null");
    }

    if (!(authmod instanceof AuthModule_HostBased)) {
      throw new Ssh2AuthException("AuthModule is not of type hostbased");
    }

    AuthModule_HostBased am = (AuthModule_HostBased)authmod;

    // Obtain host key pairs, client host name, and client user name
    //
    KeyPair[] hostKeyPairs = (KeyPair[])null;
    String clientHostname  = null;
    Ssh2String clientUsername = null;
    try {
      hostKeyPairs   = am.getHostKeyPairs();
      clientHostname = am.getClientHostname();
      clientUsername = am.getClientUsername();
    }
    catch (Exception e) {
      if (Env._err) log.printStackTrace(e);
      // Ssh2Exceptions from the module propagate unchanged; any other exception is wrapped in
      // Ssh2AuthException.
      if (e instanceof Ssh2Exception) {
        throw (Ssh2Exception) e;
      } else {
        throw new Ssh2AuthException(e);
      }
    }

    // Each of these is rejected before the loop, which needs at least one key pair and both client
    // names.
    if (hostKeyPairs == null) {
      throw new Ssh2AuthException("AuthModule returned null host key pair");
    }

    if (hostKeyPairs.length == 0) {
      throw new Ssh2AuthException("AuthModule returned empty KeyPair array");
    }

    if (clientHostname == null) {
      throw new Ssh2AuthException("AuthModule returned null client hostname");
    }

    if (clientUsername == null) {
      throw new Ssh2AuthException("AuthModule returned null client username");
    }

    // Create and send request (for each of the key pairs that the client has)
    //
    MsgAuth msgAuth = null;
    for (int i = 0; i < hostKeyPairs.length; i++) {

      KeyPair hostKeyPair = hostKeyPairs[i];

      PublicKey pubKey = hostKeyPair.getPublic();
      PrivateKey privKey = hostKeyPair.getPrivate();
      Ssh2String keyBlob = new Ssh2String(KeyAlgo.toBlob(pubKey));
      // The SSH algorithm name, derived from the Java key algorithm, both selects the signer and
      // goes into the request, so the signer and the request name the same algorithm.
      String algoName = KeyAlgo.javaToSsh2(pubKey.getAlgorithm());
      SignAlgo signAlgo = KeyAlgo.getAlgo(algoName).getSignAlgo();
      signAlgo.initSign(privKey);

      // The session id ties the signature to this connection; the fields after it must match those
      // passed to MsgAuthReq_HostBased below, or the signature would not verify against the
      // request the server receives.
      Buffer buf = Buffer.checkout();
      buf.put(new Ssh2String(engine.getSessionId()));
      buf.put(MsgType.SSH_MSG_USERAUTH_REQUEST._code);
      buf.put(username);
      buf.put(service);
      buf.put(HostBased_Str);
      buf.put(algoName);
      buf.put(keyBlob);
      buf.put(clientHostname);
      buf.put(clientUsername);

      signAlgo.update(buf.getBytes());
      Buffer.checkin(buf);

      Ssh2String signature = new Ssh2String(signAlgo.sign());

      MsgAuthReq_HostBased request =
        new MsgAuthReq_HostBased(username, service, algoName, keyBlob,
                                 clientHostname, clientUsername, signature);

      engine.write(request);
  
      // Get response
      //
      Msg msg = engine.read();
      // Any other message that arrives in between is logged and discarded.
      while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
             (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE)) {
        if (Env._err) log.error("Received unexpected message: " + msg);
  
        msg = engine.read();
      }
      msgAuth = (MsgAuth)msg;
  
      if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
        if (Env._dbg) log.debug("Host based authentication succeeded");
        return msgAuth;
      } else if (msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
        // A FAILURE that still lists hostbased lets the loop try the next key pair; otherwise that
        // FAILURE is returned at once.
        if ( ((MsgAuth_Failure)msgAuth)._okAuths.indexOf(HostBased_Str) == -1) {
          if (Env._dbg) log.debug("Unable to continue with host based authentication");
          return msgAuth;
        }
      } else {
        throw new Ssh2AuthException("Logic error; unexpected message: " + msg);
      }
    }

    // Reached only after the last key pair is refused while hostbased was still listed; the last
    // FAILURE is returned.
    return msgAuth;
  }
}
