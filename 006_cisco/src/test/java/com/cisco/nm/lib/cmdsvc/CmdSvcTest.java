/*
 * Drives CmdSvc end to end against one DeviceStandIn, started once for the class with telnet, SSH1
 * and SSH2 fronts and stopped after the last test. Each test builds its CmdSvc through
 * Device.create or Device.connect on an in-memory Device.Repo, so the usage state the service
 * leaves on each credential can be read back afterwards. The tests cover login with platform
 * discovery, failed authentication, enable and submode changes, batch sending, writer and timeout
 * settings, reconnection with replay, replicas and blade sessions.
 */
package com.cisco.nm.lib.cmdsvc;

import static org.junit.Assert.*;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.dice.daa.DAAUsageState;
import device.DeviceStandIn;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The command service's jobs against the device stand-in. */
public class CmdSvcTest {
    /**
     * Shared by every test in the class; it is set in start before any test runs.
     */
    static DeviceStandIn device;

    @BeforeClass
    public static void start() throws Exception {
        // Each front is given port 0, and Device.create later asks the device for the real port of
        // a protocol, so no test hard-wires a port.
        device = Device.start("-telnet", "0", "-ssh1", "0", "-ssh2", "0");
    }

    @AfterClass
    public static void stop() {
        device.stop();
    }

    /**
     * Returns only the response's data, trimmed, so whole answer lines such as the privilege level
     * can be compared exactly.
     */
    static String send(CmdSvc c, String cmd) throws Exception {
        return c.send(cmd).data.trim();
    }

    @Test
    public void connectDiscoversTheUnknownPlatformAndSendsOverEachProtocol() throws Exception {
        String[] protocols = {"telnet", "ssh1", "ssh2"};
        for (int i = 0; i < protocols.length; i++) {
            Device.Repo repo = new Device.Repo().put("r1", "admin", "secret", "en");
            // The platform argument is null here, so connect has to find the platform itself, as
            // the IOS assertion below shows.
            CmdSvc c = Device.create(device, protocols[i], null, repo);
            c.connect("r1");
            assertSame(protocols[i], Platform.IOS, c.getPlatform());
            assertEquals("Router>", c.getPrompt());
            // the answer comes without the echo of the command and without the prompt
            String out = c.send("show version").data;
            assertTrue(out, out.startsWith("Stand-in Software, Version 12.2(1)"));
            assertFalse(out, out.contains("show version") || out.contains("Router>"));
            // The service reports the login outcome back to the repository, so the password entry
            // used for the login now reads SUCCESSFUL.
            assertSame(DAAUsageState.SUCCESSFUL, repo.getAttr("r1", DAAType.PRIMARY_PASSWORD)._usageState);
            c.close();
        }
    }

    @Test
    public void wrongCredentialsEndInAuthExceptionOverEachProtocol() throws Exception {
        String[] protocols = {"telnet", "ssh1", "ssh2"};
        for (int i = 0; i < protocols.length; i++) {
            Device.Repo repo = new Device.Repo().put("r1", "admin", "wrong", "en");
            try {
                // The second argument to connect is matched by the "2 times" in the expected
                // message.
                Device.create(device, protocols[i], "ios", repo).connect("r1", 2);
                fail(protocols[i]);
            } catch (AuthException e) {
                assertEquals("Authentication failed on device 2 times", e.getMessage());
            }
            // With one password stored and it failed, Repo.getAttr falls back to the last element,
            // so the FAILED mark can be read here.
            assertSame(DAAUsageState.FAILED, repo.getAttr("r1", DAAType.PRIMARY_PASSWORD)._usageState);
        }
        try {
            // An empty repository has no username for r1, and connect refuses with an
            // AuthException.
            Device.create(device, "telnet", "ios", new Device.Repo()).connect("r1");
            fail();
        } catch (AuthException e) {
            assertEquals("No username specified; unable to connect to device", e.getMessage());
        }
    }

    @Test
    public void afterAFailedLoginTheNextAttemptTakesTheRepositorysNewCredentials() throws Exception {
        // Two passwords are stored for r1. The first login uses "wrong", which gets marked FAILED,
        // and getAttr then hands out "secret", the first value that has not failed, for the retry.
        Device.Repo repo = new Device.Repo().put("r1", "admin", "wrong", "en")
            .put("r1", DAAType.PRIMARY_PASSWORD, "secret");
        CmdSvc c = Device.create(device, "telnet", "ios", repo);
        c.connect("r1");
        assertEquals("Router>", c.getPrompt());
        // getValidAttr returns "secret" because it is the first entry for r1 that is not FAILED.
        assertEquals("secret", repo.getValidAttr("r1", DAAType.PRIMARY_PASSWORD)._value);
        c.close();
    }

    @Test
    public void enableDisableAndVerifyTheEnablePassword() throws Exception {
        // Device.connect gives an ios session already logged in as admin at the user level.
        CmdSvc c = Device.connect(device, "telnet");
        c.enable("r1", 15);
        assertEquals("Router#", c.getPrompt());
        assertEquals("Current privilege level is 15", send(c, "show privilege"));
        c.disable();
        assertEquals("Router>", c.getPrompt());
        // verifyCred_Enable returns true, and the next line shows it leaves the session back at
        // level 1.
        assertTrue(c.verifyCred_Enable("r1", 15));
        assertEquals("Current privilege level is 1", send(c, "show privilege"));
        try {
            // A second disable, with no enable left in effect, throws instead of doing nothing.
            c.disable();
            fail();
        } catch (CmdSvcException e) {
            assertTrue(e.getMessage().startsWith("disable() called without"));
        }
        c.close();
    }

    @Test
    public void aWrongEnablePasswordIsRetriedWithTheNextOneAndOtherwiseRefused() throws Exception {
        // The first enable password stored is "bad". After it fails, the repository hands out "en"
        // for the retry, and the enable succeeds.
        Device.Repo repo = new Device.Repo().put("r1", "admin", "secret", "bad")
            .put("r1", DAAType.ENABLE_PASSWORD, "en");
        CmdSvc c = Device.create(device, "telnet", "ios", repo);
        c.connect("r1");
        c.enable("r1", 15);
        assertEquals("Router#", c.getPrompt());
        c.close();

        // Only "bad" is stored this time. After it fails, getAttr keeps returning the same FAILED
        // entry, and enable gives up with the message below.
        c = Device.create(device, "telnet", "ios", new Device.Repo().put("r1", "admin", "secret", "bad"));
        c.connect("r1");
        try {
            c.enable("r1", 15);
            fail();
        } catch (AuthException e) {
            assertEquals("Repository returned FAILED password credential", e.getMessage());
        }
        // the session is back at the user level and goes on
        assertEquals("Router>", c.getPrompt());
        assertEquals("Current privilege level is 1", send(c, "show privilege"));
        c.close();
    }

    @Test
    public void submodesAreEnteredReplacedAndLeft() throws Exception {
        CmdSvc c = Device.connect(device, "telnet");
        try {
            // At the user level no submode has been entered, so replaceSubmode has nothing to
            // replace and throws.
            c.replaceSubmode("configure terminal", "end");
            fail();
        } catch (CmdSvcException e) {
            assertTrue(e.getMessage().startsWith("replaceSubmode() called without"));
        }
        c.enable("r1", 15);
        c.enterSubmode("configure terminal");
        assertEquals("Router(config)#", c.getPrompt());
        // the new submode takes the old one's place and brings its own revert command
        c.replaceSubmode("configure terminal", "end");
        assertEquals("Router(config)#", c.getPrompt());
        // One exit goes straight back to "Router#", which shows the replacement took the original
        // submode's place rather than adding a level above it.
        c.exitSubmode();
        assertEquals("Router#", c.getPrompt());
        assertEquals("Current privilege level is 15", send(c, "show privilege"));
        c.close();
    }

    @Test
    public void batchesAreDeliveredAndQuickSent() throws Exception {
        CmdSvc c = Device.connect(device, "telnet");
        // The listener appends the command String before each send and the Integer index after it,
        // so the order of the callbacks shows up in the list's toString.
        final Vector progress = new Vector();
        DeliverProgressIf listener = new DeliverProgressIf() {
            public void delivering(String cmd) {
                progress.addElement(cmd);
            }

            public void delivered(int idx) {
                progress.addElement(new Integer(idx));
            }
        };
        // Expected order is delivering(cmd) then delivered(index) for each command in turn, which
        // gives the interleaved list asserted below.
        Response[] r = c.deliver(new String[] {"show privilege", "show version"}, listener);
        assertEquals("Current privilege level is 1", r[0].data);
        assertTrue(r[1].data.startsWith("Stand-in Software"));
        assertEquals("[show privilege, 0, show version, 1]", progress.toString());

        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        final Vector handled = new Vector();
        // This command gets a response handler instead of an output stream, and the handler
        // records the command it was called with.
        CliCmd withHandler = new CliCmd("terminal length 0");
        withHandler._responseHandler = new ResponseHandlerIf() {
            public void handle(String cmd, String resp) {
                handled.addElement(cmd);
            }
        };
        // The first command's response is also copied into ostream, and the second command's
        // handler is called.
        r = c.quickSend(new CliCmd[] {new CliCmd("show privilege", ostream), withHandler,
            new CliCmd("show version")});
        assertEquals("Current privilege level is 1", r[0].data.trim());
        // "terminal length 0" answers with nothing but whitespace, so its trimmed data is empty.
        assertEquals("", r[1].data.trim());
        assertTrue(r[2].data.trim().startsWith("Stand-in Software"));
        // The stream receives exactly the untrimmed data of the first response.
        assertEquals(r[0].data, ostream.toString());
        assertEquals("[terminal length 0]", handled.toString());
        // the prompt is untouched: the sentinel typed after the batch was erased again
        assertEquals("Current privilege level is 1", send(c, "show privilege"));
        c.close();
    }

    @Test
    public void writersRawLogAndTimeoutsAreSetAndReverted() throws Exception {
        CmdSvc c = Device.connect(device, "telnet");
        // 45000 is the value a fresh session reports before any call to setTransportTimeout.
        assertEquals(45000, c.getTransportTimeout());
        c.setTransportTimeout(20000);
        assertEquals(20000, c.getTransportTimeout());

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        c.setRawLogStream(raw);
        assertSame(raw, c.getRawLogStream());
        send(c, "show privilege");
        // Unlike Response.data, the raw log holds the exchange as it happened: the echoed command,
        // CRLF line ends and the trailing prompt.
        assertTrue(raw.toString(), raw.toString().contains("show privilege\r\nCurrent privilege level is 1\r\nRouter>"));

        // Char is the writer a fresh session starts with.
        assertSame(SessionWriter.Char, c.getSessionWriter());
        c.enable("r1", 15);
        c.setSessionWriter(SessionWriter.Block);
        assertSame(SessionWriter.Block, c.getSessionWriter());
        assertEquals("Current privilege level is 15", send(c, "show privilege"));
        // disable() first takes back the writers set after the enable
        c.disable();
        // The writer is back to Char because disable reverted the Block writer set after the
        // enable.
        assertSame(SessionWriter.Char, c.getSessionWriter());
        assertEquals("Router>", c.getPrompt());
        c.close();
    }

    @Test
    public void aDisconnectedSessionIsReconnectedAndReplayedAndReplicasShareIt() throws Exception {
        CmdSvc c = Device.connect(device, "telnet");
        c.enable("r1", 15);
        // The connection is dropped, but the enable recorded on the CmdSvc is kept so it can be
        // replayed.
        c.disconnect();
        // the next op connects again and replays the enable
        assertEquals("Current privilege level is 15", send(c, "show privilege"));

        CmdSvc replica = c.replicate();
        // The replica starts with c's current state, so it is already at the privileged prompt.
        assertEquals("Router#", replica.getPrompt());
        replica.disable();
        assertEquals("Current privilege level is 1", send(replica, "show privilege"));
        // each keeps its own state on the one session
        assertEquals("Current privilege level is 15", send(c, "show privilege"));
        assertEquals("Current privilege level is 1", send(replica, "show privilege"));
        replica.close();
        c.close();
        // After the first close the CmdSvc counts as unconnected, so a second close throws rather
        // than passing silently.
        try {
            c.close();
            fail();
        } catch (CmdSvcException e) {
            assertEquals("close() called on unconnected CmdSvc", e.getMessage());
        }
    }

    @Test
    public void aBladeSessionIsEnteredAndLeft() throws Exception {
        // Two repository entries are used: r1 for the router login and blade for the credentials
        // the blade session asks for.
        CmdSvc c = Device.create(device, "telnet", "ios", new Device.Repo()
            .put("r1", "admin", "secret", "en").put("blade", "admin", "secret", "en"));
        c.connect("r1");
        try {
            c.exitBladeSession();
            fail();
        } catch (CmdSvcException e) {
            assertTrue(e.getMessage().startsWith("exitBladeSession() called without"));
        }
        // The arguments are the command that opens the session, the repository device ID holding
        // its credentials, and its platform name.
        c.enterBladeSession("session slot 2 processor 1", "blade", "ios");
        assertEquals("Blade>", c.getPrompt());
        assertEquals("Current privilege level is 1", send(c, "show privilege"));
        c.exitBladeSession();
        assertEquals("Router>", c.getPrompt());
        // Checking the blade credentials returns true and leaves the session at the router's own
        // prompt.
        assertTrue(c.verifyCred_EnterBladeSession("session slot 2 processor 1", "blade", "ios"));
        assertEquals("Router>", c.getPrompt());
        c.close();
    }
}
