/*
 * Interns the SSH1 message codes: each constructor call registers its instance in _types under its
 * code, and getMsgType looks a code up there. A code with no constant gets a new instance named by
 * its number. Because the constructor registers that instance too, a later lookup of the same code
 * returns it, so getMsgType((short) 40) called twice yields one object named SSH_MSG_UNKNOWN(40).
 * This keeps == comparison valid for every code seen.
 */
package com.cisco.nm.lib.cmdsvc.ssh1;

import java.util.Hashtable;

/**
 * The SSH protocol 1 message types; one instance per code, compared with ==
 */
public final class MsgType {
  /**
   * This is declared before the constants because static initializers run in textual order; if it
   * were placed below them, the constructor would find it null.
   */
  private static final Hashtable _types = new Hashtable();

  public static final MsgType SSH_MSG_DISCONNECT = new MsgType(1, "SSH_MSG_DISCONNECT");
  public static final MsgType SSH_SMSG_PUBLIC_KEY = new MsgType(2, "SSH_SMSG_PUBLIC_KEY");
  public static final MsgType SSH_CMSG_SESSION_KEY = new MsgType(3, "SSH_CMSG_SESSION_KEY");
  public static final MsgType SSH_CMSG_USER = new MsgType(4, "SSH_CMSG_USER");
  public static final MsgType SSH_SMSG_AUTH_RSA_CHALLENGE = new MsgType(7, "SSH_SMSG_AUTH_RSA_CHALLENGE");
  public static final MsgType SSH_CMSG_AUTH_PASSWORD = new MsgType(9, "SSH_CMSG_AUTH_PASSWORD");
  public static final MsgType SSH_CMSG_REQUEST_PTY = new MsgType(10, "SSH_CMSG_REQUEST_PTY");
  public static final MsgType SSH_CMSG_EXEC_SHELL = new MsgType(12, "SSH_CMSG_EXEC_SHELL");
  public static final MsgType SSH_CMSG_EXEC_CMD = new MsgType(13, "SSH_CMSG_EXEC_CMD");
  public static final MsgType SSH_SMSG_SUCCESS = new MsgType(14, "SSH_SMSG_SUCCESS");
  public static final MsgType SSH_SMSG_FAILURE = new MsgType(15, "SSH_SMSG_FAILURE");
  public static final MsgType SSH_CMSG_STDIN_DATA = new MsgType(16, "SSH_CMSG_STDIN_DATA");
  public static final MsgType SSH_SMSG_STDOUT_DATA = new MsgType(17, "SSH_SMSG_STDOUT_DATA");
  public static final MsgType SSH_SMSG_STDERR_DATA = new MsgType(18, "SSH_SMSG_STDERR_DATA");
  public static final MsgType SSH_CMSG_EOF = new MsgType(19, "SSH_CMSG_EOF");
  public static final MsgType SSH_SMSG_EXITSTATUS = new MsgType(20, "SSH_SMSG_EXITSTATUS");
  public static final MsgType SSH_MSG_CHANNEL_OPEN_CONFIRMATION = new MsgType(21, "SSH_MSG_CHANNEL_OPEN_CONFIRMATION");
  public static final MsgType SSH_MSG_CHANNEL_OPEN_FAILURE = new MsgType(22, "SSH_MSG_CHANNEL_OPEN_FAILURE");
  public static final MsgType SSH_MSG_CHANNEL_DATA = new MsgType(23, "SSH_MSG_CHANNEL_DATA");
  public static final MsgType SSH_MSG_CHANNEL_CLOSE = new MsgType(24, "SSH_MSG_CHANNEL_CLOSE");
  public static final MsgType SSH_MSG_CHANNEL_CLOSE_CONFIRMATION = new MsgType(25, "SSH_MSG_CHANNEL_CLOSE_CONFIRMATION");
  public static final MsgType SSH_SMSG_X11_OPEN = new MsgType(27, "SSH_SMSG_X11_OPEN");
  public static final MsgType SSH_MSG_PORT_OPEN = new MsgType(29, "SSH_MSG_PORT_OPEN");
  public static final MsgType SSH_SMSG_AGENT_OPEN = new MsgType(31, "SSH_SMSG_AGENT_OPEN");
  public static final MsgType SSH_MSG_IGNORE = new MsgType(32, "SSH_MSG_IGNORE");
  public static final MsgType SSH_CMSG_EXIT_CONFIRMATION = new MsgType(33, "SSH_CMSG_EXIT_CONFIRMATION");
  public static final MsgType SSH_MSG_DEBUG = new MsgType(36, "SSH_MSG_DEBUG");

  private final short _code;
  private final String _name;

  private MsgType(int code, String name) {
    // Stored as a short to match the keys that getMsgType looks up; getCode widens it back, so
    // SSH_SMSG_STDOUT_DATA gives 17.
    _code = (short) code;
    _name = name;
    // Short keys compare by value, so a freshly boxed code finds this entry.
    _types.put(Short.valueOf(_code), this);
  }

  /**
   * The one instance for a code; an unknown code gets its own, named by the
   * number
   */
  public static synchronized MsgType getMsgType(short code) {
    // The method is synchronized so the lookup and the creation of an unknown code's instance
    // happen together, and two threads asking for the same new code get one instance.
    MsgType type = (MsgType) _types.get(Short.valueOf(code));
    return (type != null) ? type : new MsgType(code, "SSH_MSG_UNKNOWN(" + code + ")");
  }

  public int getCode() {
    return _code;
  }

  public String toString() {
    return _name;
  }
}
