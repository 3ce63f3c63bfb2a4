/*
 * Tests SSH1 packet framing and parsing: the CRC-32 used, the length and padding layout of a clear
 * packet, cipher choice from a bitmask of supported ciphers, and DES and 3DES packets decrypted by
 * a peer holding the same key. A Packet keeps its cipher chain from one packet to the next, so a
 * sender and a receiver built alike stay in step across consecutive packets.
 */
package com.cisco.nm.lib.cmdsvc.ssh1;

import static org.junit.Assert.*;

import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;
import org.junit.Test;

public class PacketTest {
  static final byte[] KEY = "0123456789abcdefghijklmnopqrstuv".getBytes();

  @Test
  public void crcStartsFromZeroWithoutFinalXor() {
    assertEquals(0x2dfd2d88L, MiscFunctions.crc32("123456789".getBytes(), 0, 9));
  }

  @Test
  public void clearPacketIsFramedAndParsed() throws Exception {
    // The result is "hello" with a 4-byte length prefix, 9 bytes in all.
    byte[] data = string("hello");
    byte[] pkt = new Packet("3DES", KEY).ConstructPacket(MsgType.SSH_CMSG_SESSION_KEY.getCode(), data);
    // The length field counts the type byte, the data and the 4 CRC bytes: 1 + 9 + 4 = 14.
    int length = 1 + data.length + 4;
    assertEquals(length, MiscFunctions.calculateLength(pkt));
    // Adds 4 length bytes, then pads the length up to a multiple of 8: 14 gets 2 padding bytes,
    // for 20 bytes in all. A length that is already a multiple of 8 still gets a full 8 bytes of
    // padding.
    assertEquals(4 + length + (8 - length % 8), pkt.length);
    assertEquals(0, pkt[4]); // clear padding is zero
    byte[] disconnect = new Packet("3DES", KEY).ConstructPacket(MsgType.SSH_MSG_DISCONNECT.getCode(), data);
    assertFalse(MiscFunctions.CheckCRC(disconnect)); // only the session key goes out in clear
    SSHPacket p = new SSHPacket(pkt);
    assertSame(MsgType.SSH_CMSG_SESSION_KEY, p.getType());
    assertEquals("hello", p.toString());
    assertEquals("hello", new String(p.toBytes())); // the payload after its length

    // Flips one bit at index 14 of 20, which falls inside the data, so the stored CRC no longer
    // matches.
    pkt[pkt.length - 6] ^= 1;
    try {
      new SSHPacket(pkt);
      fail("bad CRC accepted");
    } catch (SSHException e) {
      assertTrue(e.getMessage().startsWith("CRC failed"));
    }
  }

  @Test
  public void tripleDesIsPreferredThenDes() {
    // Each supported cipher sets the bit at its own number, and with both DES and 3DES set, 3DES
    // wins.
    assertEquals(CipherType.SSH_CIPHER_3DES, new CipherType(1 << CipherType.SSH_CIPHER_DES | 1 << CipherType.SSH_CIPHER_3DES).preferredCipher());
    assertEquals(CipherType.SSH_CIPHER_DES, new CipherType(1 << CipherType.SSH_CIPHER_DES | 1 << 1).preferredCipher());
    assertEquals(0, new CipherType(1 << 1).preferredCipher()); // SessionKey refuses this
  }

  @Test
  public void desAndTripleDesPacketsReachTheirPeer() throws Exception {
    byte[] data = string("show version\n");
    String[] algs = { "DES", "3DES" };
    for (int i = 0; i < 2; i++) {
      Packet client = new Packet(algs[i], KEY), server = new Packet(algs[i], KEY);
      for (int n = 0; n < 2; n++) { // the chain goes on from packet to packet
        byte[] pkt = client.ConstructPacket(MsgType.SSH_CMSG_STDIN_DATA.getCode(), data);
        // Decryption starts at offset 4, matching the offset passed to the cipher tests.
        SSHPacket p = new SSHPacket(server.Packet_Decrypt(pkt, 4));
        assertSame(MsgType.SSH_CMSG_STDIN_DATA, p.getType());
        assertEquals("show version\n", p.toString());
      }
      Packet other = new Packet(algs[1 - i], KEY);
      byte[] pkt = client.ConstructPacket(MsgType.SSH_CMSG_STDIN_DATA.getCode(), data);
      // A packet decrypted with the other algorithm fails its CRC check instead of being accepted.
      assertFalse(MiscFunctions.CheckCRC(other.Packet_Decrypt(pkt, 4)));
    }
  }

  static byte[] string(String s) {
    byte[] b = s.getBytes();
    // Only the lowest byte of the 4-byte length prefix is set, so the helper holds only for
    // strings of up to 255 bytes.
    return MiscFunctions.AddBytes(new byte[] { 0, 0, 0, (byte) b.length }, b);
  }
}
