package com.cisco.nm.lib.cmdsvc.ssh1;

/**
 * The ciphers a server offers, from the cipher mask of its public key packet
 */
class CipherType {
  static final int SSH_CIPHER_DES = 2;
  static final int SSH_CIPHER_3DES = 3;

  private final int _mask;

  CipherType(int mask) {
    _mask = mask;
  }

  /**
   * 3DES when the server offers it, else DES, else 0
   */
  int preferredCipher() {
    if ((_mask & (1 << SSH_CIPHER_3DES)) != 0)
      return SSH_CIPHER_3DES;
    if ((_mask & (1 << SSH_CIPHER_DES)) != 0)
      return SSH_CIPHER_DES;
    return 0;
  }
}
