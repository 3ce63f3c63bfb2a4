package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;

/**
 * Sets up a connection's encryption from the server's SSH_SMSG_PUBLIC_KEY
 * packet, and formats and decrypts its packets from then on.
 */
class PacketManager {
  private ConnectData _cd = new ConnectData();
  private CipherType _ciphers;
  private SessionKey _sessionKey;
  private Packet _packet;
  private int _offset;
  private byte[] _data;

  PacketManager(SSHPacket publicKeyPacket) {
    _data = publicKeyPacket.data;
    _offset = publicKeyPacket.offset;

    _cd.anti_spoofing_cookie = next(8);
    next(4); // server key bits
    _cd.server_key_public_exponent = nextMpInt();
    _cd.server_key_public_modulus = nextMpInt();
    next(4); // host key bits
    _cd.host_key_public_exponent = nextMpInt();
    _cd.host_key_public_modulus = nextMpInt();
    _cd.protocol_flags = next(4);
    _cd.supported_ciphers_mask = MiscFunctions.calculateLength(next(4));
    _cd.supported_authentications_mask = MiscFunctions.calculateLength(next(4));

    // session_id = MD5(host key n || server key n || cookie)
    byte[] sessionId = MiscFunctions.Hash(MiscFunctions.AddBytes(
        MiscFunctions.AddBytes(_cd.host_key_public_modulus, _cd.server_key_public_modulus),
        _cd.anti_spoofing_cookie));

    _sessionKey = new SessionKey(sessionId, _cd);
    _ciphers = new CipherType(_cd.supported_ciphers_mask);
    _packet = new Packet((_ciphers.preferredCipher() == CipherType.SSH_CIPHER_3DES) ? "3DES" : "DES",
        _sessionKey.getKey());
  }

  /**
   * The SSH_CMSG_SESSION_KEY packet, which goes out in clear
   */
  byte[] getSessionPacket() throws SSHException {
    return format(MsgType.SSH_CMSG_SESSION_KEY, _sessionKey.getPktData(_ciphers));
  }

  byte[] format(MsgType type, byte[] data) {
    return _packet.ConstructPacket(type.getCode(), data);
  }

  /**
   * Decrypt a received packet after its length field
   */
  byte[] decrypt(byte[] packet) {
    return _packet.Packet_Decrypt(packet, 4);
  }

  private byte[] next(int len) {
    byte[] b = new byte[len];
    System.arraycopy(_data, _offset, b, 0, len);
    _offset += len;
    return b;
  }

  private byte[] nextMpInt() {
    int bits = ((_data[_offset] & 0xff) << 8) | (_data[_offset + 1] & 0xff);
    _offset += 2;
    return next((bits + 7) / 8);
  }
}
