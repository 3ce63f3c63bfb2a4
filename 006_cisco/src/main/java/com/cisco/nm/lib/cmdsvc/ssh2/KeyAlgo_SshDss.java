/*
 * Holds an ssh-dss host key. init reads the DSA parameters from a key blob, and getPubKey builds
 * and caches the matching JCA DSA public key. Signature checks use SHA1withDSA through the base
 * class.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

/**
 * <p>This class implements the ssh-dss type of key.</p>
 * 
 */
class KeyAlgo_SshDss extends KeyAlgo {

	MPInt _p;

	MPInt _q;

	MPInt _g;

	MPInt _y;

	LogWrapper log = LogWrapper.instance(this);

	PrivateKey parsePrivKey(byte[] privKey) throws Ssh2Exception {
		return null;
	}

	KeyAlgo_SshDss() {
		this._javaName = "DSA";
		this._sshName = "ssh-dss";
		_javaSignName = "SHA1withDSA";
	}

	/**
	 * Fields are read in blob order p, q, g, y after the type header, and trailing bytes are only
	 * logged. _pubKey is cleared so getPubKey rebuilds from the new values; the lock serialises
	 * with other code synchronizing on the same buffer.
	 */
	void init(Buffer K_S) throws Ssh2Exception {
		synchronized (K_S) {
			parseHeader(K_S);
			_p = K_S.nextMPInt();
			_q = K_S.nextMPInt();
			_g = K_S.nextMPInt();
			_y = K_S.nextMPInt();
			_pubKey = null;
			if (K_S.available() > 0) {
				if (Env._dbg) {
					log.debug("More data in buffer after reading ssh-dss parameters");
				}
			}
		}
	}

	/**
	 * A null _p means init has not run. The built key is cached until the next init.
	 */
	PublicKey getPubKey() throws Ssh2Exception {
		if (_pubKey == null) {
			if (_p == null) {
				throw new Ssh2Exception("Uninitialized KeyAlgo (ssh-dss)");
			}
			DSAPublicKeySpec spec = new DSAPublicKeySpec(_y.bigIntValue(), _p.bigIntValue(), _q.bigIntValue(), _g.bigIntValue());
			KeyFactory factory = getFactory();
			try {
				_pubKey = factory.generatePublic(spec);
			} catch (InvalidKeySpecException e) {
				log.printStackTrace(e);
				throw new Ssh2Exception(e);
			}
		}
		return _pubKey;
	}

}
