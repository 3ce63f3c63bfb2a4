/*
 * Single DES in CBC mode without padding, keyed from the first 8 key bytes with an all-zero IV.
 * The block methods and Encrypt or Decrypt share one Cipher per direction, so every call continues
 * that direction's CBC chain, and calls must follow the byte order of the stream.
 */
package com.cisco.nm.lib.cmdsvc.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Title: DES
 * </p>
 * 
 * <p>
 * Description: DES in CBC mode with a zero IV. Encrypt and Decrypt each keep
 * their own chaining state across calls, as TripleDES_K9 uses them crosswise.
 * </p>
 */
public final class DES_K9 extends Encryption {
  private Cipher _encrypt, _decrypt;

  public DES_K9(byte[] key) {
    try {
      // Only key[0..7] is used; a shorter key throws inside the try and comes out as an
      // IllegalStateException.
      SecretKeySpec spec = new SecretKeySpec(key, 0, 8, "DES");
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      _encrypt = Cipher.getInstance("DES/CBC/NoPadding");
      _encrypt.init(Cipher.ENCRYPT_MODE, spec, iv);
      _decrypt = Cipher.getInstance("DES/CBC/NoPadding");
      _decrypt.init(Cipher.DECRYPT_MODE, spec, iv);
    } catch (Exception e) {
      throw new IllegalStateException(e.toString());
    }
  }

  public void blockEncrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
    run(_encrypt, in, inOffset, 8, out, outOffset);
  }

  public void blockDecrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
    run(_decrypt, in, inOffset, 8, out, outOffset);
  }

  public byte[] Encrypt(byte[] in_out, int in_offset) {
    byte[] out = in_out.clone();
    // The array is cloned so the bytes before in_offset stay as they are; for example, length 20
    // with offset 4 encrypts bytes 4 to 19, which is two blocks.
    run(_encrypt, in_out, in_offset, in_out.length - in_offset, out, in_offset);
    return out;
  }

  public byte[] Decrypt(byte[] out_in, int out_offset) {
    byte[] out = out_in.clone();
    run(_decrypt, out_in, out_offset, out_in.length - out_offset, out, out_offset);
    return out;
  }

  private static void run(Cipher c, byte[] in, int inOffset, int len, byte[] out, int outOffset) {
    try {
      c.update(in, inOffset, len, out, outOffset);
    } catch (Exception e) {
      throw new IllegalStateException(e.toString());
    }
  }
}
