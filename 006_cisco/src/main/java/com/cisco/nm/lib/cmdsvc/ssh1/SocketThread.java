/*
 * Opens a TCP socket on its own thread so a caller can join with a time limit, then read sock.
 */
package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.Env;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

class SocketThread extends Thread {
  /**
   * Stays null until a connection succeeds; run sets it back to null when the connection is
   * refused.
   */
  Socket sock;

  private final InetAddress ip;
  private final int port;

  SocketThread(InetAddress address, int port) {
    this.ip = address;
    this.port = port;
    sock = null;
  }

  public void run() {
    try {
      if (Env._dbg) {
        Detect.log.debug("Creating Socket");
      }

      try {
        sock = new Socket(ip, port);
      } catch (ConnectException cE) {
        sock = null;
      }

      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
