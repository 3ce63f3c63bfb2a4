package com.cisco.nm.lib.cmdsvc.ssh1;

import static org.junit.Assert.*;

import device.DeviceStandIn;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SSH1 transport against the device stand-in's SSH1 front on 127.0.0.1. */
public class SSHTransportTest {
  static DeviceStandIn device;

  @BeforeClass
  public static void start() throws Exception {
    device = start("-ssh1", "0");
  }

  @AfterClass
  public static void stop() {
    device.stop();
  }

  /**
   * The shared credentials and the temp directory come first and the caller's front options are
   * appended after them; ("-ssh1", "0") gives a 10-element argument array.
   */
  static DeviceStandIn start(String... fronts) throws Exception {
    String[] base = { "-user", "admin", "-password", "secret", "-enable", "en",
        "-dir", System.getProperty("java.io.tmpdir") };
    String[] args = Arrays.copyOf(base, base.length + fronts.length);
    System.arraycopy(fronts, 0, args, base.length, fronts.length);
    return DeviceStandIn.start(args);
  }

  static SSHTransport connect(DeviceStandIn d) throws Exception {
    SSHTransport t = new SSHTransport();
    t.connect(InetAddress.getByName("127.0.0.1"), d.port("ssh1"), "admin", "secret");
    return t;
  }

  static String readUntil(SSHTransport t, String end) throws Exception {
    String out = "";
    // Reads append until the text ends with the marker; a read that throws ends the loop with its
    // exception, and assertReadEndsAtTheExitStatus relies on that.
    while (!out.endsWith(end))
      out += new String(t.read());
    return out;
  }

  @Test
  public void shellCarriesCommandsUntilExit() throws Exception {
    SSHTransport t = connect(device);
    assertTrue(t.requestShell().endsWith("Router>"));
    t.write("show version\n");
    assertTrue(readUntil(t, "Router>").contains("Version 12.2(1)"));
    t.write("exit\n");
    assertReadEndsAtTheExitStatus(t);
  }

  /**
   * The marker "never" is not expected to arrive, so the loop can end only by an exception; fail()
   * is reached only if the text happens to end with it.
   */
  static void assertReadEndsAtTheExitStatus(SSHTransport t) throws Exception {
    try {
      readUntil(t, "never");
      fail();
    } catch (SSHException e) {
      assertEquals("Received SSH_SMSG_EXITSTATUS", e.getMessage());
    }
    // The transport is closed only after the exit status has been checked.
    t.close();
  }

  @Test
  public void desOnlyServerIsServedWithDes() throws Exception {
    DeviceStandIn des = start("-ssh1", "0", "-ssh1ciphers", "des");
    try {
      SSHTransport t = connect(des);
      assertTrue(t.requestShell().endsWith("Router>"));
      t.close();
    } finally {
      des.stop();
    }
  }

  @Test
  public void mainTakesItsTargetFromItsArgumentsAndWrongPasswordIsRefused() throws Exception {
    // main takes host, port, user and password as strings, so the port number is passed as text.
    String port = String.valueOf(device.port("ssh1"));
    try {
      SSHTransport.main(new String[] { "127.0.0.1", port, "admin", "wrong" });
      fail();
    } catch (SSHException e) {
      assertTrue(e.getMessage().contains("SSH_CMSG_AUTH_PASSWORD"));
    }
  }

  @Test
  public void readSkipsStderrAndEndsAtTheExitStatus() throws Exception {
    SSHTransport t = connect(device);
    t.sendPacket(MsgType.SSH_CMSG_EXEC_CMD, "ls"); // the front knows only scp: stderr, status 127
    assertReadEndsAtTheExitStatus(t);
  }
}
