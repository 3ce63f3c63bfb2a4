/*
 * Base for the SSH2 host-key types. Subclasses parse a key blob into their parameters with init,
 * build a JCA PublicKey with getPubKey, and name the JCA signature algorithm that getSignAlgo
 * resolves. getAlgo picks the subclass by SSH name, and toBlob goes the other way, encoding a JCA
 * public key as an SSH blob.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * <p>This class is the abstract base class for SSH2 key algorithms.</p>
 * 
 */
abstract class KeyAlgo {

	private KeyFactory _keyFactory;

	private LogWrapper log = LogWrapper.instance(this);

	String _javaName;
	String _sshName;
	String _javaSignName;
	PublicKey _pubKey;

	/**
	 * Creates the factory for _javaName on first use and caches it per instance; the subclass
	 * constructors set _javaName before any call can reach here.
	 */
	protected KeyFactory getFactory() throws Ssh2Exception {
		if (_keyFactory == null) {
			try {
				_keyFactory = KeyFactory.getInstance(_javaName);
			} catch (NoSuchAlgorithmException e) {
				log.printStackTrace(e);
				throw new Ssh2Exception(e);
			}
		}
		if (Env._trace) {
			log.trace(new StringBuffer("getFactory(), returning ").append(_keyFactory).toString());
		}
		return _keyFactory;
	}

	/**
	 * Returns a new instance on each call, or null for any other name, so callers must check the
	 * result.
	 */
	static KeyAlgo getAlgo(String algo) {
		if (algo.equals("ssh-dss")) {
			return new KeyAlgo_SshDss();
		} else if (algo.equals("ssh-rsa")) {
			return new KeyAlgo_SshRsa();
		}
		return null;
	}

	SignAlgo getSignAlgo() throws Ssh2Exception {
		return SignAlgo.getAlgo(_javaSignName);
	}

	/**
	 * Maps only "DSA" and "RSA"; any other name gives null.
	 */
	static String javaToSsh2(String javaKeyAlgoName) {
		if (javaKeyAlgoName.equals("DSA")) {
			return "ssh-dss";
		}
		if (javaKeyAlgoName.equals("RSA")) {
			return "ssh-rsa";
		}
		return null;
	}

	/**
	 * Returns the SSH2 public key blob of key: its ssh-rsa (e, n) or ssh-dss (p, q, g, y) form.
	 */
	static byte[] toBlob(PublicKey key) throws Ssh2Exception {
		Buffer buf = Buffer.checkout();
		buf.put(javaToSsh2(key.getAlgorithm()));
		if (key instanceof RSAPublicKey) {
			buf.put(new MPInt(((RSAPublicKey) key).getPublicExponent()));
			buf.put(new MPInt(((RSAPublicKey) key).getModulus()));
		} else {
			DSAParams params = ((DSAPublicKey) key).getParams();
			buf.put(new MPInt(params.getP()));
			buf.put(new MPInt(params.getQ()));
			buf.put(new MPInt(params.getG()));
			buf.put(new MPInt(((DSAPublicKey) key).getY()));
		}
		byte[] blob = buf.getBytes();
		Buffer.checkin(buf);
		return blob;
	}

	abstract void init(Buffer buf) throws Ssh2Exception;

	abstract PrivateKey parsePrivKey(byte[] privKey) throws Ssh2Exception;

	abstract PublicKey getPubKey() throws Ssh2Exception;

	/**
	 * Reads the leading type string from the blob, advancing the buffer past it, and rejects a
	 * blob whose type differs from this subclass's _sshName, such as an ssh-dss blob handed to the
	 * RSA class.
	 */
	protected void parseHeader (Buffer buf) throws Ssh2Exception {
		if (Env._trace) {
			log.trace("parseHeader()");
		}
		Ssh2String type = buf.nextSsh2String();
		if (!type.equals(_sshName)) {
			throw new Ssh2Exception(new StringBuffer("Key type '").append(type).append("' does not match ").append(_sshName).toString());
		}
	}

}
