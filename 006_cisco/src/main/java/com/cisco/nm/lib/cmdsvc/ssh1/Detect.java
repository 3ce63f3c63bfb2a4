package com.cisco.nm.lib.cmdsvc.ssh1;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Limitations: Major connectivity problems (see comment in getSocket).
 */
public class Detect {
  public static final String SSHv15 = "SSH-1.5";
  public static final String SSHv199 = "SSH-1.99";
  public static final String SSHv20 = "SSH-2.0";
  public final static String[] versions = { SSHv15, SSHv199, SSHv20 };

  /**
   * Socket creation does not always return, and there does not seem to be a way
   * to detect when a socket is connected
   */
  public static int SOCKET_WAIT = 4000;
  public static int READ_TIMEOUT = 4000;
  static LogWrapper log = LogWrapper
      .instance(new Detect());

  /**
   * @param sock
   *        Socket to probe for a version string
   * @return SSH version string or null
   */
  public static String getVersionStr(Socket sock) throws SocketException,
      IOException {
    if (sock == null) {
      return null;
    }

    sock.setSoTimeout(READ_TIMEOUT);

    String output = getOutput(sock);
    return parseVersionStr(output);
  }

  /**
   * @param ip
   *        IP of host to test
   * @param port
   *        Port of SSH daemon
   * @return SSH version string or null
   */
  public static String getVersionStr(InetAddress ip, int port)
      throws SocketException, IOException {
    Socket sock = getSocket(ip, port);

    if (sock == null) {
      if (Env._dbg) {
        log.debug("Unable to open socket, SSH is not "
            + "available on '" + ip.getHostAddress() + "'");
      }
      return null;
    }

    try {
      return getVersionStr(sock);
    } finally {
      sock.close();
    }
  }

  /**
   * @param ip
   *        IP of host to test
   * @return SSH version string or null
   */
  public static String getVersionStr(InetAddress ip) throws SocketException,
      IOException {
    return getVersionStr(ip, 22);
  }

  private static String getOutput(Socket sock) throws IOException {
    InputStream istream = sock.getInputStream();
    ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
    byte[] buf = new byte[2048];

    try {
      while (parseVersionStr(baoStream.toString()) == null) {
        int count = istream.read(buf);

        if (count < 1) {
          return "";
        }

        baoStream.write(buf, 0, count);

        if (Env._dbg) {
          log.debug("baoStream ==\n{" + baoStream + "}");
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return baoStream.toString();
  }

  private static String parseVersionStr(String s) {
    for (int i = 0; i < versions.length; ++i) {
      if (s.indexOf(versions[i]) != -1) {
        return versions[i];
      }
    }

    return null;
  }

  /**
   * Creates a socket on a separate thread. If the socket is successfully
   * created before SocketThread.join returns, the socket variable in the
   * SocketThread object is transferred to this thread. If the socketThread does
   * not return in the time indicated, a connection is not available, or the
   * connection is extremely slow.
   * 
   * @param ip
   *        IP of host to test
   * @param port
   *        Port of SSH daemon
   * @return a Socket object (or null if the socket could not be opened in the
   *         time created).
   */
  private static Socket getSocket(InetAddress ip, int port) {
    SocketThread t = new SocketThread(ip, port);

    try {
      t.start();
    } catch (IllegalThreadStateException itsE) {
      itsE.printStackTrace();
    }

    try {
      t.join(SOCKET_WAIT);
    } catch (InterruptedException iE) {
      iE.printStackTrace();
    }

    return t.sock;
  }

  /**
   * @param args
   *        Command line args
   */
  public static void main(String[] args) throws Exception {
    if ((args == null) || (args.length < 1)) {
      println("Usage: java com.cisco.nm.lib.cmdsvc.ssh1.Detect "
          + "[host]");
      return;
    }

    String host = args[0];

    Env._dbg = true;
    Env._trace = true;
    Env._err = true;

    InetAddress ip = InetAddress.getByName(host);
    String version = getVersionStr(ip);

    if (version == null) {
      println("FAILURE: No version string found " + "on host '" + host + "'");
      System.exit(-1);
    }

    println("SUCCESS: SSH version string: '" + version + "'");
  }

  public static void print(Object o) {
    System.out.print(o);
  }

  public static void println(Object o) {
    System.out.println(o);
  }

  public static void println() {
    System.out.println();
  }

  public static void printerr(Object o) {
    System.err.println(o);
  }

}
