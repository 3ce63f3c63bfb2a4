package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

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

	static String javaToSsh2(String javaKeyAlgoName) {
		if (javaKeyAlgoName.equals("DSA")) {
			return "ssh-dss";
		}
		if (javaKeyAlgoName.equals("RSA")) {
			return "ssh-rsa";
		}
		return null;
	}

	abstract void init(Buffer buf) throws Ssh2Exception;

	abstract PrivateKey parsePrivKey(byte[] privKey) throws Ssh2Exception;

	abstract PublicKey getPubKey() throws Ssh2Exception;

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
