/*
 * Holds an ssh-rsa host key. init reads exponent and modulus from a key blob, and getPubKey builds
 * and caches the JCA RSA public key. parsePrivKey turns a DER-encoded PKCS#1 RSA private key into
 * a JCA private key from its modulus and private exponent. Signature checks use SHA1withRSA
 * through the base class.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * <p>This class implements the ssh-rsa type of key.</p>
 * 
 */
class KeyAlgo_SshRsa extends KeyAlgo {

	MPInt _e;

	MPInt _n;

	LogWrapper log = LogWrapper.instance(this);

	KeyAlgo_SshRsa() {
		this._javaName = "RSA";
		this._sshName = "ssh-rsa";
		_javaSignName = "SHA1withRSA";
	}

	/**
	 * Blob order is e then n after the type header, and trailing bytes are only logged. _pubKey is
	 * reset so getPubKey rebuilds from the new values.
	 */
	void init(Buffer K_S) throws Ssh2Exception {
		if (Env._trace) {
			log.trace("generate()");
		}
		synchronized (K_S) {
			parseHeader(K_S);
			_e = K_S.nextMPInt();
			_n = K_S.nextMPInt();
			_pubKey = null;
			if (Env._ver) {
				log.verbose(new StringBuffer("_e == ").append(_e).toString());
				log.verbose(new StringBuffer("StrUtil.toHexString(_e.bigIntValue().toByteArray()): ").append(StrUtil.toHexString(_e.bigIntValue().toByteArray())).toString());
				log.verbose(new StringBuffer("_n == ").append(_n).toString());
			}
			if (K_S.available() > 0) {
				if (Env._dbg) {
					log.debug("More data in K_S after reading ssh-rsa parameters");
				}
			}
		}
	}

	/**
	 * Expects DER: tag 0x30, a length, then nine INTEGERs in PKCS#1 order (version, n, e, d, p, q,
	 * dP, dQ, qInv), so the read order below must match. Any other leading byte is rejected before
	 * the length is read.
	 */
	PrivateKey parsePrivKey(byte[] privKey) throws Ssh2Exception {
		Buffer buf = Buffer.checkout();
		buf.put(privKey);
		if (buf.nextByte() != (byte) 0x30) {
			throw new Ssh2Exception("Not an ASN.1 SEQUENCE");
		}
		int totalLen = buf.nextASN1Len();
		if (Env._ver) {
			log.verbose(new StringBuffer("(int)totalLen == ").append(totalLen).toString());
		}
		// only n and d are used; the remaining fields are read to advance through the sequence
		byte[] version = buf.nextASN1Int();
		// BigInteger(byte[]) reads two's complement; a DER integer carries a leading zero byte
		// when its high bit is set, so n and d come out positive.
		BigInteger n = new BigInteger(buf.nextASN1Int());
		BigInteger e = new BigInteger(buf.nextASN1Int());
		BigInteger d = new BigInteger(buf.nextASN1Int());
		BigInteger p = new BigInteger(buf.nextASN1Int());
		BigInteger q = new BigInteger(buf.nextASN1Int());
		BigInteger dmp1 = new BigInteger(buf.nextASN1Int());
		BigInteger dmq1 = new BigInteger(buf.nextASN1Int());
		BigInteger iqmp = new BigInteger(buf.nextASN1Int());
		java.security.spec.RSAPrivateKeySpec keyspec = new java.security.spec.RSAPrivateKeySpec(n, d);
		if (Env._ver) {
			log.verbose(new StringBuffer("RSAPrivateKeySpec value (n):\n").append(StrUtil.toHexString(n.toByteArray(), 20)).toString());
		}
		if (Env._ver) {
			log.verbose(new StringBuffer("RSAPrivateKeySpec value (d) bit length: ").append(d.bitLength()).toString());
		}
		KeyFactory factory = getFactory();
		// The buffer is returned to the pool once every field has been read, before the key is
		// generated.
		Buffer.checkin(buf);
		try {
			return factory.generatePrivate(keyspec);
		} catch (Exception ex) {
			if (Env._err) {
				log.printStackTrace(ex);
			}
			throw new Ssh2Exception(ex);
		}
	}

	PublicKey getPubKey() throws Ssh2Exception {
		if (_pubKey == null) {
			if (_e == null) {
				throw new Ssh2Exception("Uninitialized SSHRSAKeyAlgo");
			}
			// RSAPublicKeySpec takes the modulus first, so n and e appear in the reverse of the
			// blob order read in init.
			RSAPublicKeySpec spec = new RSAPublicKeySpec(_n.bigIntValue(), _e.bigIntValue());
			try {
				_pubKey = getFactory().generatePublic(spec);
			} catch (InvalidKeySpecException ex) {
				if (Env._err) {
					log.printStackTrace(ex);
				}
				throw new Ssh2Exception(ex);
			}
		}
		if (Env._ver) {
			log.verbose(new StringBuffer("_pubKey: ").append(_pubKey).toString());
		}
		return _pubKey;
	}

}
