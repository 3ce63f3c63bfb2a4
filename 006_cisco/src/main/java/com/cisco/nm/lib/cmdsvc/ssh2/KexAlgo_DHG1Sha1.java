/*
 * Runs the client side of a Diffie-Hellman key exchange over the fixed group defined at the
 * bottom. It produces the shared secret K and the exchange hash H, which are read afterwards
 * through getK, getH and getHashAlgo. init must come first: it stores the version strings and
 * KEXINIT payloads that feed H, and the host-key algorithm used to check the server's signature.
 * exchange then sends e, reads the reply carrying f and the host key, asks the auth provider to
 * accept that key, computes K and H, and verifies the server's signature over H, throwing on any
 * failure.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * <p>This class implements a key exchange as per SSH2 draft suggestion 
 * (diffie-hellman-group1-sha1). Diffie-Hellman is used to secretly negotiate a 
 * shared secret which just happens to be the session key.</p>
 * 
 */
class KexAlgo_DHG1Sha1 extends KexAlgo {

	Ssh2String V_C;

	Ssh2String V_S;

	Ssh2String I_C;

	Ssh2String I_S;

	/**
	 * K and H are assigned during exchange and stay null before it runs.
	 */
	MPInt K;

	Ssh2String H;

	KeyAlgo _keyAlgo;

	LogWrapper log = LogWrapper.instance(this);

	void exchangeDebug(StreamPair streams) throws IOException, Ssh2Exception {
	}

	/**
	 * Synchronized because it writes K and H on this instance.
	 */
	synchronized void exchange(AuthProviderIf authProvider, StreamPair streams) throws IOException, Ssh2Exception {
		if (Env._trace) {
			log.trace("exchange()");
		}
		javax.crypto.KeyAgreement keyAgree = null;
		MPInt e;
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("DH");
			keyAgree = KeyAgreement.getInstance("DH");
			// The client's private value and public value e come from a JCE DH key pair in the
			// group below; e goes into KEXDH_INIT and into H.
			DHParameterSpec spec = new DHParameterSpec(OakleyGroup2_Prime, OakleyGroup2_Gen);
			keyPairGen.initialize(spec);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			keyAgree.init(keyPair.getPrivate());
			DHPublicKey dhPubKey = (DHPublicKey) keyPair.getPublic();
			java.math.BigInteger y = dhPubKey.getY();
			e = new MPInt(y);
		}
		catch (Exception ex) {
			log.printStackTrace(ex);
			throw new Ssh2Exception(ex);
		}
		// The buffer comes from a pool. The finally block returns it even when reading, host-key
		// checking or signature verification throws. It is reused for the host-key blob, so only
		// one buffer is checked out.
		Buffer buf = Buffer.checkout();
		boolean ok;
		try {
		buf.put(MsgType.SSH_MSG_KEXDH_INIT);
		buf.put(e);
		if (Env._dbg) {
			log.debug("Sending KEXDH_INIT");
		}
		Packet pack = Packet.create(buf, 8);
		streams.write(pack);
		if (Env._dbg) {
			log.debug("Waiting for KEXDH_REPLY");
		}
		pack = streams.readPacket();
		Msg msg = Msg.parse(pack._payload);
		// Any other message at this point ends the exchange, and the cast below relies on this
		// check.
		if (msg._type != MsgType.SSH_MSG_KEXDH_REPLY) {
			throw new Ssh2Exception(new StringBuffer("Did not receive KEXDH_REPY in response to KEXDH_INIT; received: ").append(msg).toString());
		}
		Msg_KexDHReply reply = (Msg_KexDHReply) msg;
		if (Env._dbg) {
			log.debug("Received KEXDH_REPLY");
		}
		Ssh2String K_S = reply._K_S;
		try {
			// Host-key acceptance is left to the caller's provider; any exception it throws aborts
			// the exchange wrapped in Ssh2Exception.
			authProvider.verifyHostKey(K_S);
		}
		catch (Exception ex) {
			if (Env._err) {
				log.printStackTrace(ex);
			}
			throw new Ssh2Exception(ex);
		}
		MPInt f = reply._f;
		PublicKey serverKexKey = null;
		try {
			DHPublicKeySpec spec = new DHPublicKeySpec(f.bigIntValue(), OakleyGroup2_Prime, OakleyGroup2_Gen);
			KeyFactory keyFactory = KeyFactory.getInstance("DH");
			serverKexKey = keyFactory.generatePublic(spec);
			keyAgree.doPhase(serverKexKey, true);
			// BigInteger(1, ...) reads the agreed secret as unsigned, so a leading byte of 0x80 or
			// above still gives a positive K, which affects its mpint encoding in H.
			K = new MPInt(new java.math.BigInteger(1, keyAgree.generateSecret()));
		}
		catch (Exception ex) {
			log.printStackTrace(ex);
			throw new Ssh2Exception(ex);
		}
		if (Env._ver) {
			log.verbose(new StringBuffer("serverKexKey: ").append(serverKexKey).toString());
		}
		// H is SHA-1 over the encoded fields in exactly this order: client and server versions,
		// client and server KEXINIT payloads, host key blob, e, f, K. The server signs the same
		// sequence, so reordering or omitting any field makes verification fail.
		HashAlgo sha1 = HashAlgo.getAlgo("sha1");
		sha1.update(V_C.encode());
		sha1.update(V_S.encode());
		sha1.update(I_C.encode());
		sha1.update(I_S.encode());
		sha1.update(K_S.encode());
		sha1.update(e.encode());
		sha1.update(f.encode());
		sha1.update(K.encode());
		H = new Ssh2String(sha1.digest());
		Ssh2String s_H = reply._s_H;
		if (Env._ver) {
			log.verbose(new StringBuffer("KeyAlgo: ").append(_keyAlgo).toString());
		}
		// The buffer is cleared and refilled with the raw host-key blob so the key algorithm can
		// parse its type name and parameters from it.
		buf.clear();
		buf.put(K_S.value());
		_keyAlgo.init(buf);
		PublicKey sHostKey = _keyAlgo.getPubKey();
		SignAlgo sign = _keyAlgo.getSignAlgo();
		sign.initVerify(sHostKey);
		sign.update(H.value());
		// The result is kept in ok and acted on after the finally block, so the buffer is returned
		// before the streams are closed.
		ok = sign.verify(s_H);
		}
		finally {
			Buffer.checkin(buf);
		}
		// A bad signature closes the streams before throwing, which ends the connection; K and H
		// already hold values from this attempt.
		if (!ok) {
			streams.close();
			throw new Ssh2Exception("Verification of server's hash signature failed");
		}
		if (Env._dbg) {
			log.debug("Verification of server's hash signature successful");
		}
	}

	/**
	 * Must be called before exchange. None of the arguments is checked, so a null here causes a
	 * NullPointerException during hashing or key parsing.
	 */
	void init(Ssh2String V_C, Ssh2String V_S, Ssh2String I_C, Ssh2String I_S, KeyAlgo keyAlgo) throws Ssh2Exception {
		this.V_C = V_C;
		this.V_S = V_S;
		this.I_C = I_C;
		this.I_S = I_S;
		this._keyAlgo = keyAlgo;
	}

	HashAlgo getHashAlgo() throws Ssh2Exception {
		return HashAlgo.getAlgo("sha1");
	}

	MPInt getK() {
		return K;
	}

	Ssh2String getH() {
		return H;
	}

	//
	// Oakley Group 2.
	// The prime is: 2^1024 - 2^960 - 1 + 2^64 * { [2^894 pi] + 129093 }.
	// The generator is: 2.
	//
	static final java.math.BigInteger OakleyGroup2_Prime =
		new java.math.BigInteger(
			"00FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF",
			16);
	static final java.math.BigInteger OakleyGroup2_Gen = java.math.BigInteger.valueOf(2);

}
