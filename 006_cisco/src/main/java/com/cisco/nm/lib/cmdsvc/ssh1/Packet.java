package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.crypto.DES_K9;
import com.cisco.nm.lib.cmdsvc.crypto.Encryption;
import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;
import com.cisco.nm.lib.cmdsvc.crypto.TripleDES_K9;

public class Packet {
  private boolean enable_encrypt;
  private String Encrypt_Algo;
  Encryption Algorithm;
  private byte Encr_Key[];
  static boolean DBG = false;

  public Packet(String alg, byte[] key) {
    Encrypt_Algo = alg;
    enable_encrypt = false;
    if (Encrypt_Algo.equals("DES")) {
      if (DBG)
        System.out.println("Using DES.........");

      Encr_Key = new byte[8];

      for (int i = 0; i < 8; ++i)
        // get the key
        Encr_Key[i] = key[i];

      Algorithm = new DES_K9(Encr_Key);
    }
    else if (Encrypt_Algo.equals("3DES")) {
      if (DBG)
        System.out.println("Using 3DES...............");

      Encr_Key = new byte[24];
      for (int i = 0; i < 24; ++i)
        // get three keys
        Encr_Key[i] = key[i];
      Algorithm = new TripleDES_K9(Encr_Key);
    }
  }

  public byte[] ConstructPacket(int packet_type, byte data[]) {
    if (packet_type != 3) { // all but SSH_CMSG_SESSION_KEY go out encrypted
      enable_encrypt = true;
    }
    else
      enable_encrypt = false;

    int packet_length;
    if (data != null)
      packet_length = 1 + data.length + 4; // Type is packet_type + 4 bytes of
    // crc
    else
      packet_length = 5; // packet_type with 4 bytes of crc

    int padding = 8 - (packet_length) % 8;

    byte[] total_packet = new byte[4 + padding + packet_length];
    // Filling up the length field 1 byte at a time(4 bytes in all)
    int offset = 0;
    total_packet[3] = ( byte )( packet_length & 0xff);
    total_packet[2] = ( byte )((packet_length >> 8) & 0xff);
    total_packet[1] = ( byte )((packet_length >> 16) & 0xff);
    total_packet[0] = ( byte )((packet_length >> 24) & 0xff);
    offset = 4;

    // Filling up the padding field

    if (padding > 0) {
      if (this.enable_encrypt)
        for (int i = 0; i < padding; ++i)
          total_packet[offset++] = MiscFunctions.getNotZeroRandomByte();
      else
        for (int i = 0; i < padding; ++i)
          total_packet[offset++] = 0;
    }

    // Now to fill up the packet type field
    total_packet[offset++] = ( byte )packet_type;

    // Now to copy actual data

    if (data != null) {
      for (int i = 0; i < data.length; ++i)
        total_packet[offset++] = data[i];
    }

    // Now need to add the 4 bytes of CRC at the end of the total_packet

    byte[] crc_data = new byte[total_packet.length - 4 - 4]; // Without length
    // field and CRC field - these two (8) bytes are then added to it
    int offset1 = 4;

    for (int q = 0; q < crc_data.length; ++q)
      crc_data[q] = total_packet[offset1++];

    long crc = MiscFunctions.crc32(crc_data, 0, crc_data.length);

    byte[] crc_checksum = new byte[4];

    crc_checksum[0] = ( byte )(crc & 0xff);
    crc_checksum[1] = ( byte )((crc >> 8) & 0xff);
    crc_checksum[2] = ( byte )((crc >> 16) & 0xff);
    crc_checksum[3] = ( byte )((crc >> 24) & 0xff);

    // Now appending the CRC to the end of the packet

    for (int q = 3; q >= 0; --q) //here initially q = 3 and then decrease by
      // 1
      total_packet[offset++] = crc_checksum[q]; // appending each of them
    // sequentially

    //Here the packet must be encrypted based on the Encryption Algorithm

    if (this.enable_encrypt) {
      total_packet = Algorithm.Encrypt(total_packet, 4); // with length field
    }

    return total_packet;
  }

  public byte[] Packet_Decrypt(byte[] out_data, int out_offset) {
    out_data = Algorithm.Decrypt(out_data, out_offset);
    return out_data;
  }
}
