package com.cisco.nm.lib.cmdsvc;

import static org.junit.Assert.*;

import com.cisco.nm.lib.cmdsvc.common.IniFileReader;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;
import com.cisco.nm.lib.cmdsvc.telnet.TelnetTransport;
import com.cisco.nm.lib.cmdsvc.telnet.Util;
import com.cisco.nm.util.Out;
import device.DeviceStandIn;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** The command service's mains; those that hard-wire ports 22 and 23 get the stand-in there. */
public class MainsTest {
    @After
    public void quiet() {
        Env._dbg = Env._trace = false; // the session mains turn them on
    }

    @Test
    public void toolMainsAndTheCustomPromptsFile() throws Exception {
        // The returned name is used as the INI path below. The USERNAME_PROMPT value holds two
        // comma-separated prompts, the first followed by a space.
        String ini = Out.file("; prompts\n[TELNET]\nUSERNAME_PROMPT = Login: , User Name:\n"
            + "PASSWORD_PROMPT = Secret:\n");
        String out = Out.of(() -> {
            Util.main(new String[0]);
            StrUtil.main(new String[0]);
            IniFileReader.main(new String[] {ini});
            com.cisco.nm.dice.Env.main(new String[] {"-hostname=jdoe:pw:en@router", "-protocol=telnet"});
        });
        // The output appears in call order: Util's fragment line, StrUtil's two endsWithFragment
        // lines, then IniFileReader's section and its map of raw values.
        assertTrue(out.startsWith("b1('Part I &&')+b2(' Part II.')=='Part I && Part II.'\n"
            + "endsWithFragment(String,String[]) == false\n"
            + "endsWithFragment(String,String[],String[]) == false\n"
            + "\nSECTION is TELNET\nHASH is {PASSWORD_PROMPT=Secret:, USERNAME_PROMPT=Login: , User Name:}\n"));
        // Env.main splits the user:password:enable@host form of -hostname, so router ends up as
        // the hostname and en as the enable password.
        assertTrue(out.contains("\nhostname: value=router "));
        assertTrue(out.contains("\nenablepw: value=en "));
        assertFalse(out, out.contains("isK9"));

        // a connect adds the file's prompts to the platform's own
        DeviceStandIn device = Device.start("-telnet", "0");
        try {
            // The platform is given as pixos, so the file's prompts are added to Platform.PIXOS,
            // which the assertions read after the session is closed.
            CmdSvc c = Device.create(device, "telnet", "pixos", new Device.Repo().put("r1", "admin", "secret", "en"));
            c.setCustomPromptsFile(ini);
            c.connect("r1");
            c.close();
        } finally {
            device.stop();
        }
        // The file's two username prompts are split at the comma and trimmed, then appended after
        // the two PIXOS prompts already there. Platform.PIXOS is static, so this change stays in
        // place for the rest of the run.
        assertEquals("[username: , Username: , Login:, User Name:]",
            Arrays.asList(Platform.PIXOS._userPrompts).toString());
        // Three password prompts come before the file's one, so "Secret:" lands at index 3.
        assertEquals("Secret:", Platform.PIXOS._passPrompts[3]);
    }

    @Test
    public void sessionMainsOnPorts22And23() throws Exception {
        try {
            // Binding and closing a ServerSocket on each port checks that both are free. If either
            // is taken, the test is skipped rather than failed.
            new ServerSocket(22, 1, InetAddress.getByName("127.0.0.1")).close();
            new ServerSocket(23, 1, InetAddress.getByName("127.0.0.1")).close();
        } catch (Exception e) {
            Assume.assumeNoException(e); // taken
        }
        // The telnet and SSH1 fronts are placed on the ports these mains hard-wire.
        DeviceStandIn device = Device.start("-telnet", "23", "-ssh1", "22");
        String out;
        try {
            out = Out.of(() -> {
                TelnetSession.main(new String[] {"127.0.0.1", "ios", "admin", "secret", "show version"});
                SSHSession.main(new String[] {"127.0.0.1", "admin", "secret"});
                TelnetTransport.main(new String[] {"127.0.0.1", "admin", "secret", "show privilege"});
                com.cisco.nm.lib.cmdsvc.telnet.Detect.main(new String[] {"127.0.0.1"});
                com.cisco.nm.lib.cmdsvc.ssh1.Detect.main(new String[] {"127.0.0.1"});
                Detect.main(new String[] {"127.0.0.1"});
            });
        } finally {
            device.stop();
        }
        assertTrue(out, out.contains("ts.send( 'show version' ):\n{Stand-in Software, Version 12.2(1)"));
        assertTrue(out, out.contains("ssh.send( 'sh version' ):\n{Stand-in Software, Version 12.2(1)"));
        assertTrue(out, out.contains("Output from device:\n{show privilege\r\nCurrent privilege level is 1\r\nRouter>}"));
        assertTrue(out, out.contains("SUCCESS!!!  The telnet server is available at host '127.0.0.1'"));
        assertTrue(out, out.contains("SUCCESS: SSH version string: 'SSH-1.5'"));
        // Detect runs last and lists only SSH1 and TELNET, matching the two fronts started above.
        assertTrue(out, out.endsWith("Available protocols:\nSSH1\nTELNET\n"));
    }

    /** A level-15 login: the running configuration; the blade's login then waits until a timeout. */
    @Test
    public void ssh1TransportMainShowsTheRunningConfiguration() throws Exception {
        // The -privilege 15 option gives a level-15 login, which is why the prompts below end in
        // "#".
        DeviceStandIn device = Device.start("-ssh1", "0", "-privilege", "15");
        String out;
        try {
            out = Out.of(() -> {
                try {
                    // The port is passed explicitly because the ssh1 front was started on port 0.
                    // The timeout from the blade login is swallowed so that the output gathered so
                    // far can still be checked.
                    com.cisco.nm.lib.cmdsvc.ssh1.SSHTransport.main(new String[] {"127.0.0.1",
                        "" + device.port("ssh1"), "admin", "secret"});
                } catch (java.net.SocketTimeoutException e) {
                }
            });
        } finally {
            device.stop();
        }
        assertTrue(out, out.contains("'term len 0\n':\n{term len 0\r\nRouter#}"));
        assertTrue(out, out.contains("BEGIN --------\nsh run\r\n!\r\nhostname Router\r\n"
            + "!\r\nusername admin privilege 15\r\n!\r\nend\r\nRouter#\n"));
    }
}
