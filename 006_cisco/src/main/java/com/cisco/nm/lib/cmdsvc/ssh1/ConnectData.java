package com.cisco.nm.lib.cmdsvc.ssh1;

/**
 * The fields of the server's SSH_SMSG_PUBLIC_KEY packet; the keys' exponents
 * and moduli are the big-endian bytes of their mp-ints
 */
class ConnectData {
  byte[] anti_spoofing_cookie;
  byte[] server_key_public_exponent;
  byte[] server_key_public_modulus;
  byte[] host_key_public_exponent;
  byte[] host_key_public_modulus;
  byte[] protocol_flags;
  int supported_ciphers_mask;
  int supported_authentications_mask;
}
