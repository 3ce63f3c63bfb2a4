package com.cisco.nm.lib.cmdsvc.crypto;

/**
 * <p>
 * Title: TripleDES
 * </p>
 * 
 * <p>
 * Description: A triple DES algorithm
 * </p>
 */
public final class TripleDES_K9 extends Encryption {
  DES_K9 Algo1, Algo2, Algo3;

  public TripleDES_K9(byte[] key) {
    byte[] key1 = new byte[8];
    byte[] key2 = new byte[8];
    byte[] key3 = new byte[8];

    if (key.length >= 24) {
      // Get the three keys
      int offset = 0;

      for (int i = 0; i < 8; ++i) // Get first key (8 bytes).
        key1[i] = key[offset++];

      for (int i = 0; i < 8; ++i)
        // get the second set
        key2[i] = key[offset++];

      for (int i = 0; i < 8; ++i)
        // get the third set of keys;
        key3[i] = key[offset++];
      Algo1 = new DES_K9(key1);
      Algo2 = new DES_K9(key2);
      Algo3 = new DES_K9(key3);
    } else
      throw new IllegalArgumentException("Mininum you need 24 bytes of data");
  }

  /**
   * blockEncrypt
   * 
   * @param in
   *        byte[]
   * @param inOffset
   *        int
   * @param out
   *        byte[]
   * @param outOffset
   *        int
   */
  public void blockEncrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
  }

  /**
   * blockDecrypt
   * 
   * @param in
   *        byte[]
   * @param inOffset
   *        int
   * @param out
   *        byte[]
   * @param outOffset
   *        int
   */
  public void blockDecrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
  }

  /**
   * The sequence is to do encryption first then decryption and finally
   * encryption
   */
  public byte[] Encrypt(byte[] in_out, int in_offset) {
    byte[] temp1, temp2, temp3;
    temp1 = Algo1.Encrypt(in_out, in_offset);
    temp2 = Algo2.Decrypt(temp1, in_offset);
    temp3 = Algo3.Encrypt(temp2, in_offset);
    return temp3; // we are returning the last one as final
  }

  public byte[] Decrypt(byte[] out_in, int out_offset) {
    byte[] temp1, temp2, temp3;
    temp3 = Algo3.Decrypt(out_in, out_offset);
    temp2 = Algo2.Encrypt(temp3, out_offset);
    temp1 = Algo1.Decrypt(temp2, out_offset);
    return temp1; // we are returning the last one as final
  }

}
