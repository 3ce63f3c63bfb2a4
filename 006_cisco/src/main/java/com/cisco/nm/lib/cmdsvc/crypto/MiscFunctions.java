package com.cisco.nm.lib.cmdsvc.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * <p>
 * Title: MiscFunctions
 * </p>
 * 
 * <p>
 * Description: The byte, CRC, hash and RSA helpers of the SSH1 packets
 * </p>
 */
public final class MiscFunctions {
  private static final SecureRandom random = new SecureRandom();
  private static final long[] crcTable = new long[256];

  static {
    for (int n = 0; n < 256; ++n) {
      long c = n;
      for (int k = 0; k < 8; ++k)
        c = ((c & 1) != 0) ? (0xedb88320L ^ (c >>> 1)) : (c >>> 1);
      crcTable[n] = c;
    }
  }

  /**
   * The big-endian 32-bit length in the first four bytes
   */
  public static int calculateLength(byte[] data) {
    return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16)
        | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
  }

  /**
   * SSH1's CRC-32: the usual polynomial, started from 0, with no final xor
   */
  public static long crc32(byte[] data, int offset, int len) {
    long crc = 0;
    for (int i = offset; i < offset + len; ++i)
      crc = crcTable[(int) (crc ^ data[i]) & 0xff] ^ (crc >>> 8);
    return crc;
  }

  /**
   * Check the CRC at the end of a decrypted packet (length field included)
   * against its padding, type and data
   */
  public static boolean CheckCRC(byte[] data) {
    int length = calculateLength(data);
    int end = 4 + (8 - length % 8) + length - 4;
    if (end < 4 || end + 4 > data.length)
      return false;
    byte[] crc = new byte[4];
    System.arraycopy(data, end, crc, 0, 4);
    return calculateLength(crc) == (int) crc32(data, 4, end - 4);
  }

  /**
   * The bytes as a string, one char per byte
   */
  public static String ByteToString(byte[] data, int offset, int len) {
    StringBuffer sb = new StringBuffer(len);
    for (int i = offset; i < offset + len; ++i)
      sb.append((char) (data[i] & 0xff));
    return sb.toString();
  }

  /**
   * Drop the 4-byte length prefix of an SSH1 string
   */
  public static String FormatString(String str) {
    return (str.length() < 4) ? "" : str.substring(4);
  }

  public static byte getNotZeroRandomByte() {
    byte[] b = new byte[1];
    do
      random.nextBytes(b);
    while (b[0] == 0);
    return b[0];
  }

  /**
   * MD5 of data
   */
  public static byte[] Hash(byte[] data) {
    return new MD5().digest(data);
  }

  /**
   * a followed by b
   */
  public static byte[] AddBytes(byte[] a, byte[] b) {
    byte[] out = new byte[a.length + b.length];
    System.arraycopy(a, 0, out, 0, a.length);
    System.arraycopy(b, 0, out, a.length, b.length);
    return out;
  }

  /**
   * a xor b, as long as a
   */
  public static byte[] Xor(byte[] a, byte[] b) {
    byte[] out = new byte[a.length];
    for (int i = 0; i < a.length; ++i)
      out[i] = (byte) (a[i] ^ ((i < b.length) ? b[i] : 0));
    return out;
  }

  /**
   * Encrypt the session key with the key of the smaller modulus, then the
   * result with the other key, each with PKCS#1 v1.5 type 2 padding; returns
   * the SSH1 mp-int (16-bit bit count, then the bytes)
   */
  public static byte[] GetEncryptedSessionKey(byte[] sessionKey,
      byte[] serverExp, byte[] serverMod, byte[] hostExp, byte[] hostMod) {
    BigInteger se = new BigInteger(1, serverExp), sn = new BigInteger(1, serverMod);
    BigInteger he = new BigInteger(1, hostExp), hn = new BigInteger(1, hostMod);
    boolean serverFirst = sn.compareTo(hn) < 0;
    BigInteger inner = serverFirst ? rsaEncrypt(sessionKey, se, sn) : rsaEncrypt(sessionKey, he, hn);
    BigInteger outer = serverFirst ? rsaEncrypt(unsigned(inner), he, hn) : rsaEncrypt(unsigned(inner), se, sn);
    byte[] value = unsigned(outer);
    int bits = outer.bitLength();
    return AddBytes(new byte[] { (byte) (bits >> 8), (byte) bits }, value);
  }

  private static BigInteger rsaEncrypt(byte[] data, BigInteger e, BigInteger n) {
    int k = (n.bitLength() + 7) / 8;
    byte[] block = new byte[k];
    block[1] = 2;
    for (int i = 2; i < k - data.length - 1; ++i)
      block[i] = getNotZeroRandomByte();
    System.arraycopy(data, 0, block, k - data.length, data.length);
    return new BigInteger(1, block).modPow(e, n);
  }

  private static byte[] unsigned(BigInteger b) {
    byte[] bytes = b.toByteArray();
    if (bytes[0] != 0 || bytes.length == 1)
      return bytes;
    byte[] out = new byte[bytes.length - 1];
    System.arraycopy(bytes, 1, out, 0, out.length);
    return out;
  }
}
