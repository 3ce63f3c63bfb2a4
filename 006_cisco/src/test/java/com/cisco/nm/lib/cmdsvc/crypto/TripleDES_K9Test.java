/*
 * Tests TripleDES_K9 and the RSA session-key wrapping in MiscFunctions. Encryption starts at a
 * given offset, and an instance keeps separate chain state for each direction, so two instances
 * built from one key stay in step over two rounds with traffic going both ways. The RSA test
 * unwraps the key with the JDK's PKCS#1 cipher to show which modulus was applied first.
 */
package com.cisco.nm.lib.cmdsvc.crypto;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import javax.crypto.Cipher;
import org.junit.Test;

public class TripleDES_K9Test {
  static final byte[] KEY = "0123456789abcdefghijklmnopqrstuv".getBytes();
  /**
   * That is 36 bytes: "LEN!" plus 32 bytes after offset 4, a whole number of 8-byte blocks.
   */
  static final byte[] DATA = "LEN!thirty-two bytes of clear text..".getBytes();

  @Test
  public void roundTripsWithTheChainsOfEachDirectionApart() {
    TripleDES_K9 a = new TripleDES_K9(KEY), b = new TripleDES_K9(KEY);
    for (int i = 0; i < 2; i++) {
      byte[] sent = a.Encrypt(DATA, 4);
      assertEquals("LEN!", new String(sent, 0, 4)); // bytes before the offset stay
      assertFalse(Arrays.equals(DATA, sent));
      assertArrayEquals(DATA, b.Decrypt(sent, 4));
      assertArrayEquals(DATA, a.Decrypt(b.Encrypt(DATA, 4), 4)); // the other way between
    }
  }

  @Test
  public void threeEqualKeysGiveSingleDes() {
    byte[] same = new byte[24];
    // Repeats the first 8 key bytes three times, so the result must match DES_K9 built from KEY.
    for (int i = 0; i < 24; i++)
      same[i] = KEY[i % 8];
    assertArrayEquals(new DES_K9(KEY).Encrypt(DATA, 4), new TripleDES_K9(same).Encrypt(DATA, 4));
  }

  @Test
  public void sessionKeyIsEncryptedWithTheSmallerModulusFirst() throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    // Two key sizes, 768 and 1024 bits, so one modulus is always the smaller.
    gen.initialize(768);
    KeyPair small = gen.generateKeyPair();
    gen.initialize(1024);
    KeyPair large = gen.generateKeyPair();
    byte[] key = Arrays.copyOf(KEY, 32);
    for (int order = 0; order < 2; order++) {
      // In round 0 the server's key is the smaller one, and in round 1 the host's key is.
      KeyPair server = (order == 0) ? small : large, host = (order == 0) ? large : small;
      byte[] mp = MiscFunctions.GetEncryptedSessionKey(key, e(server), n(server), e(host), n(host));
      // The first two bytes give the result's bit length, big-endian, and (bits + 7) / 8 must
      // equal the number of bytes that follow. For example, 1024 bits means 128 bytes.
      assertEquals(mp.length - 2, (((mp[0] & 0xff) << 8 | (mp[1] & 0xff)) + 7) / 8);
      // Decrypting with the large key first, then the small one, recovers the key in both rounds,
      // so the smaller modulus was applied first whichever side owns it.
      byte[] inner = rsa(large, Arrays.copyOfRange(mp, 2, mp.length));
      assertArrayEquals(key, rsa(small, inner));
    }
  }

  static byte[] e(KeyPair k) {
    // BigInteger.toByteArray is two's complement, so a value with its top bit set gets a leading
    // zero byte.
    return ((RSAPublicKey) k.getPublic()).getPublicExponent().toByteArray();
  }

  static byte[] n(KeyPair k) {
    return ((RSAPublicKey) k.getPublic()).getModulus().toByteArray();
  }

  static byte[] rsa(KeyPair k, byte[] data) throws Exception {
    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    c.init(Cipher.DECRYPT_MODE, k.getPrivate());
    return c.doFinal(data);
  }
}
