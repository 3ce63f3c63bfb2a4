package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.crypto.MiscFunctions;

/**
 * A packet as it is received from the server
 * <p>
 * This class slits the packet up into the indivdual parts of the packet for
 * parsing.
 */
public class SSHPacket {
  byte[] data;
  int packetLength;
  int paddingLength;
  int totalPktLen;
  int offset;
  MsgType type;
  int dataLength;

  SSHPacket(byte[] rawdata) throws SSHException {
    data = rawdata;
    packetLength = MiscFunctions.calculateLength(data);
    paddingLength = 8 - (packetLength % 8);
    totalPktLen = 4 + paddingLength + packetLength;
    offset = 4 + paddingLength + 1;
    type = MsgType.getMsgType((short) data[paddingLength + 4]);
    if (!MiscFunctions.CheckCRC(data)) {
      throw new SSHException("CRC failed for packet type("
          + type + ")");
    }

    dataLength = totalPktLen - 4 - paddingLength - 1 - 4;
  }

  /**
   * Get the message type of this packet
   * 
   * @return The message type of this packet
   * @see com.cisco.nm.lib.cmdsvc.ssh1.MsgType
   */
  public MsgType getType() {
    return type;
  }

  /**
   * Get the data segment in string format
   * 
   * @return The data segment in string format
   */
  public String toString() {
    String out = MiscFunctions.ByteToString(data, offset, dataLength);
    out = MiscFunctions.FormatString(out);
    return out;
  }

  /**
   * Get the data segment in byte array format
   * 
   * @return The data segment after its first four bytes, or null if there is
   *         nothing left
   */
  byte[] toBytes() {
    if ((dataLength - 4) < 1) {
      return null;
    }

    byte[] b = new byte[dataLength - 4];

    for (int i = 0; i < b.length; ++i) {
      b[i] = data[i + offset + 4];
    }

    return b;
  }

}
