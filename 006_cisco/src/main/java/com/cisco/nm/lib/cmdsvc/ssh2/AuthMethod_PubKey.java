/*
 * Runs SSH public-key authentication in two steps for each user key pair from an
 * AuthModule_PubKey. The first step is an unsigned query offering the public key; if the server
 * answers PK_OK, the same request is then sent signed with the private key. Key pairs are tried in
 * order, and canContinue judges each FAILURE. The loop stops once msgAuth holds a SUCCESS, or a
 * FAILURE that no longer lists publickey.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

class AuthMethod_PubKey extends AuthMethod {
  LogWrapper log = LogWrapper.instance(this);

  AuthMethod_PubKey()
  {
    _name = PubKey_Str;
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

    if (!(authmod instanceof AuthModule_PubKey)) {
      throw new Ssh2AuthException("AuthModule is not of type publickey");
    }

    AuthModule_PubKey am = (AuthModule_PubKey)authmod;

    KeyPair[] keyPairs = (KeyPair[])null;
    try {
      keyPairs = am.getUserKeyPairs();
    }
    catch (Exception e) {
      if (Env._dbg) log.printStackTrace(e);
      if (e instanceof Ssh2Exception) {
        throw (Ssh2Exception)e;
      } else {
        throw new Ssh2Exception(e);
      }
    }
    // Null and empty arrays both fail here, so the loop below always has at least one key to
    // offer.
    if ((keyPairs == null) || (keyPairs.length == 0)) {
      throw new Ssh2AuthException("No key pairs available");
    }

    if (Env._dbg) {
      log.debug("Received " + keyPairs.length + " key pairs from auth module");
    }

    MsgAuth msgAuth = null;

    // msgAuth stays null while keys remain worth trying; storing a message in it ends the loop.
    for (int i = 0; (i < keyPairs.length) && (msgAuth == null); i++) {
      KeyPair kp = keyPairs[i];
      PublicKey pubKey = kp.getPublic();
      PrivateKey privKey = kp.getPrivate();
      Ssh2String keyBlob = new Ssh2String(KeyAlgo.toBlob(pubKey));
      String algo = KeyAlgo.javaToSsh2(pubKey.getAlgorithm());

      // Create and send request
      //
      MsgAuthReq_PubKey request =
        new MsgAuthReq_PubKey(username, service, algo, keyBlob);
  
      // This first write carries no signature and asks the server whether it would accept this key
      // before any signing is done.
      engine.write(request);
  
      // Get response
      //
      Msg msg = engine.read();
      // Only PK_OK (METHOD_SPECIFIC) or FAILURE may answer the query; a SUCCESS here is logged and
      // skipped like any other message.
      while ((msg._type != MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC) &&
             (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE)) {
        if (Env._err) {
          log.error("Received " + msg + " instead of " +
                          "USERAUTH_METHOD_SPECIFIC or USERAUTH_FAILURE");
        }
  
        msg = engine.read();
      }
  
      if (msg._type == MsgType.SSH_MSG_USERAUTH_FAILURE) {
        if (Env._dbg) {
          log.debug("Authentication with " + algo + " keys failed");
        }
  
        // If publickey is still listed, msgAuth stays null and the next key pair is offered.
        if (!canContinue((MsgAuth_Failure)msg)) {
          msgAuth = (MsgAuth)msg;
          continue;
        }
  
      } else if (msg._type == MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC) {
  
        // The PK_OK must echo the offered key blob and algorithm; a mismatch aborts rather than
        // signing for a different key.
        MsgAuthMS_PubKey_PkOk pkok = new MsgAuthMS_PubKey_PkOk((MsgAuthMS)msg);
  
        // Verify PK_OK params match sent request
        //
        if (!keyBlob.equals(pkok._keyBlob)) {
          throw new Ssh2AuthException("PK_OK key blob does not match key blob" +
                                          "of request");
        }
        if (!algo.equals(pkok._algoName)) {
          throw new Ssh2AuthException("PK_OK algorithm does not match algorithm" +
                                          " of request");
        }
  
        // Get the signature algorithm object for this key algorithm
        //
        SignAlgo signAlgo = KeyAlgo.getAlgo(algo).getSignAlgo();
        signAlgo.initSign(privKey);
  
        // Sign the data as per the algorithm
        //
        Buffer buf = Buffer.checkout();
        // Fields are read back from the request object, so the signed values are exactly those
        // resent below; the true flag marks the request as carrying a signature.
        buf.put(new Ssh2String(engine.getSessionId()));
        buf.put(MsgType.SSH_MSG_USERAUTH_REQUEST._code);
        buf.put(request._username);
        buf.put(request._service);
        buf.put(request._method);
        buf.put(true); // boolean
        buf.put(request._algoName);
        buf.put(request._keyBlob);
  
        signAlgo.update(buf.getBytes());
        Buffer.checkin(buf);
  
        Ssh2String signature = new Ssh2String(signAlgo.sign());
  
        // Put signature into original request and send it
        //
        request._signature = signature;
  
        engine.write(request);
  
        // Get authentication response
        //
        msg = engine.read();
        while ((msg._type != MsgType.SSH_MSG_USERAUTH_SUCCESS) &&
               (msg._type != MsgType.SSH_MSG_USERAUTH_FAILURE)) {
          if (Env._err) {
            log.error("Received " + msg.toString() + " instead of " +
                            "USERAUTH SUCCESS/FAILURE");
          }

          msg = engine.read();
        }
  
        // On a FAILURE that still lists publickey, msgAuth stays null and the loop moves to the
        // next key pair.
        if (msg._type == MsgType.SSH_MSG_USERAUTH_SUCCESS) {
          if (Env._dbg) {
            log.debug(algo + " public key authentication succeeded");
          }
          msgAuth = (MsgAuth)msg;
        }
        else if (!canContinue((MsgAuth_Failure)msg)) {
          msgAuth = (MsgAuth)msg;
        }
      }
    }

    // Null when every key was refused while publickey was still listed; for example, two keys
    // whose two FAILUREs both list publickey return null.
    return msgAuth;
  }

  // Returns false if the server no longer accepts public key authentication
  //
  private boolean canContinue(MsgAuth_Failure msg)
  {
    if (Env._trace) log.trace();

    // A plain substring test on the comma-separated list: "password,publickey" gives true, while
    // "password" gives false.
    if (msg._okAuths.toString().indexOf(AuthMethod.PubKey_Str) == -1) {
      if (Env._dbg) log.debug("Public key authentication has failed");

        return false;
    }
    return true;
  }
}
