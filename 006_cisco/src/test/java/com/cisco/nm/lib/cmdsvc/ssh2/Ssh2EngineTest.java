package com.cisco.nm.lib.cmdsvc.ssh2;

import static org.junit.Assert.*;

import com.cisco.nm.lib.cmdsvc.common.DefaultLog;

import device.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Random;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The SSH2 engine's jobs, run against the device stand-in's SSH2 front on 127.0.0.1.
 */
public class Ssh2EngineTest {

    private static File _dir;
    private static KeyPair _userKey;
    private static DeviceStandIn _device;

    @Rule
    public Timeout _timeout = Timeout.seconds(60);

    @BeforeClass
    public static void startDevice() throws Exception {
        _dir = Files.createTempDirectory("ssh2").toFile();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh key is generated on each run. Only its public half goes into authorized_keys, as
        // one line written by PublicKeyEntry.
        generator.initialize(2048);
        _userKey = generator.generateKeyPair();
        File keys = new File(_dir, "authorized_keys");
        Files.write(keys.toPath(), (PublicKeyEntry.toString(_userKey.getPublic()) + "\n").getBytes());
        _device = DeviceStandIn.start("-user", "admin", "-password", "secret", "-enable", "en",
            "-dir", _dir.getPath(), "-keys", keys.getPath(), "-ssh2", "0");
    }

    @AfterClass
    public static void stopDevice() {
        _device.stop();
        for (File f : _dir.listFiles()) f.delete();
        _dir.delete();
    }

    /**
     * Uses a 5000 ms connect timeout. connect only sets up the engine on the socket;
     * authentication is a separate call.
     */
    private static Ssh2Engine connect(DefaultAuthData data) throws Exception {
        Socket sock = new Socket();
        sock.connect(new InetSocketAddress("127.0.0.1", _device.port("ssh2")), 5000);
        Ssh2Engine engine = new Ssh2Engine(new DefaultAuthProvider(data));
        engine.connect(sock);
        return engine;
    }

    private static Ssh2Engine login() throws Exception {
        // Arguments are user, password, an array of key pairs, and three further values left null.
        Ssh2Engine engine = connect(new DefaultAuthData("admin", "secret", null, null, null, null));
        assertTrue(engine.authenticate());
        return engine;
    }

    private static Channel shell(Ssh2Engine engine) throws Exception {
        Channel channel = engine.openChannel(new MsgChanOpen_Session());
        assertTrue(channel.request(new MsgChanReq_Pty()));
        assertTrue(channel.request(new MsgChanReq_Shell()));
        return channel;
    }

    /** The next message; read() also wakes up, empty, when only a window adjust came. */
    private static MsgChan next(Channel channel) throws Exception {
        // The deadline is 10 seconds and each wait is 2 seconds. A null result is retried until
        // the deadline, then the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        MsgChan msg = null;
        while (msg == null && System.currentTimeMillis() < end) msg = channel.read(2000);
        assertNotNull("nothing read", msg);
        return msg;
    }

    private static byte[] readData(Channel channel, int count) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < count) out.write(((MsgChan_Data) next(channel))._data.value());
        return out.toByteArray();
    }

    private static String readUntil(Channel channel, String end) throws Exception {
        String text = "";
        while (!text.endsWith(end)) text += ((MsgChan_Data) next(channel))._data;
        return text;
    }

    private static void bye(Ssh2Engine engine) throws Exception {
        engine.disconnect(new DisconnectReason(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, "bye", ""));
    }

    @Test
    public void shellAnswersTheCommandLine() throws Exception {
        Ssh2Engine engine = login();
        Channel channel = shell(engine);
        readUntil(channel, "Router>");
        channel.send(new MsgChan_Data("show version\r"));
        String out = readUntil(channel, "Router>");
        assertTrue(out, out.startsWith("show version\r\nStand-in Software, Version 12.2(1)"));
        bye(engine);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Each connect uses a new socket, and authenticate reports a refusal by returning false,
        // not by throwing.
        assertFalse(connect(new DefaultAuthData("admin", "wrong", null, null, null, null)).authenticate());
        // so is a key the device doesn't know
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair other = generator.generateKeyPair();
        // No password and a single key that is not in authorized_keys.
        assertFalse(connect(new DefaultAuthData("admin", null, new KeyPair[] {other}, null, null, null)).authenticate());
    }

    /** A caller waiting in read() when the connection drops gets an exception, not a hang. */
    @Test
    public void readFailsWhenTheConnectionDrops() throws Exception {
        Socket sock = new Socket();
        sock.connect(new InetSocketAddress("127.0.0.1", _device.port("ssh2")), 5000);
        Ssh2Engine engine = new Ssh2Engine(new DefaultAuthProvider(new DefaultAuthData("admin", "secret", null, null, null, null)));
        engine.connect(sock);
        assertTrue(engine.authenticate());
        // Closes the socket from another thread after 500 ms while this thread is blocked in
        // engine.read(). The test passes only when read throws Ssh2Exception; a hang is caught by
        // the timeout rule.
        new Thread(() -> {
            try { Thread.sleep(500); sock.close(); } catch (Exception e) { }
        }).start();
        try {
            for (;;) engine.read();
        } catch (Ssh2Exception e) {
        }
    }

    @Test
    public void publicKeyLogsIn() throws Exception {
        Ssh2Engine engine = connect(new DefaultAuthData("admin", null, new KeyPair[] {_userKey}, null, null, null));
        assertTrue(engine.authenticate());
        bye(engine);
    }

    /** scp both ways: more data than the window and the largest packet, then the exit status. */
    @Test
    public void execCarriesLargeDataAndExitStatus() throws Exception {
        // 3 MiB exceeds the channel window and the largest packet. The fixed seed keeps the data
        // the same from run to run.
        byte[] data = new byte[3 * 1024 * 1024];
        new Random(7).nextBytes(data);
        Ssh2Engine engine = login();

        Channel upload = engine.openChannel(new MsgChanOpen_Session());
        // With scp -t, the remote acknowledges each step with a single zero byte: once at start,
        // once after the "C0644 <size> <name>" header, and once after the data and its closing
        // zero byte.
        assertTrue(upload.request(new MsgChanReq_Exec(null, "scp -t up.bin")));
        assertArrayEquals(new byte[1], readData(upload, 1));
        upload.sendData(("C0644 " + data.length + " up.bin\n").getBytes());
        assertArrayEquals(new byte[1], readData(upload, 1));
        upload.sendData(data);
        upload.sendData(new byte[1]);
        assertArrayEquals(new byte[1], readData(upload, 1));
        // EOF tells the remote scp that no more input will come. Other messages may arrive before
        // the exit-status request, so the loop skips them.
        upload.send(new MsgChan_Eof());
        MsgChan msg = next(upload);
        while (msg._type != MsgType.SSH_MSG_CHANNEL_REQUEST) msg = next(upload);
        assertEquals(0, ((MsgChanReq_ExitStatus) msg)._exitStatus.intValue());
        // The channel also records the exit status it received.
        assertEquals(0, upload.exitStatus()._status);
        assertArrayEquals(data, Files.readAllBytes(new File(_dir, "up.bin").toPath()));

        Channel download = engine.openChannel(new MsgChanOpen_Session());
        assertTrue(download.request(new MsgChanReq_Exec(null, "scp -f up.bin")));
        // In source mode the remote waits for a zero byte before it sends the header, and again
        // before it sends the data. The data arrives followed by one trailing byte, hence length +
        // 1, which is cut off before comparing.
        download.send(new MsgChan_Data(new byte[1]));
        String header = "C0644 " + data.length + " up.bin\n";
        assertEquals(header, new String(readData(download, header.length())));
        download.send(new MsgChan_Data(new byte[1]));
        byte[] back = readData(download, data.length + 1);
        assertArrayEquals(data, Arrays.copyOf(back, data.length));
        bye(engine);
    }

    @Test
    public void refusedChannelOpenThrows() throws Exception {
        Ssh2Engine engine = login();
        try {
            engine.openChannel(new MsgChanOpen_X11("127.0.0.1", 6000));
            fail("x11 channel opened");
        } catch (ChannelException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to open"));
        }
        readUntil(shell(engine), "Router>");
        bye(engine);
    }

    @Test
    public void disconnectClosesChannelAndTransport() throws Exception {
        Ssh2Engine engine = login();
        Channel channel = shell(engine);
        readUntil(channel, "Router>");
        // After close, sending on the channel throws ChannelException. After disconnect, the
        // engine refuses new channels with a fixed message.
        channel.close();
        try {
            channel.send(new MsgChan_Data("show version\r"));
            fail("sent on a closed channel");
        } catch (ChannelException e) {
        }
        bye(engine);
        try {
            engine.openChannel(new MsgChanOpen_Session());
            fail("opened a channel after disconnect");
        } catch (Ssh2Exception e) {
            assertEquals("Transport has already been closed", e.getMessage());
        }
    }

    /** The main skips key exchange, so the server answers with its KEXINIT and then hangs up. */
    @Test
    public void engineMainReadsTheServersAnswer() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sends DefaultLog output to a buffer so the logged text can be searched. The finally
        // block restores standard output for later tests. An IOException from the server hanging
        // up is expected.
        DefaultLog.setLogStream(new PrintStream(out, true));
        try {
            Ssh2Engine.main(new String[] {"127.0.0.1", "" + _device.port("ssh2"), "admin", "secret", "show version"});
        } catch (IOException e) {
        } finally {
            DefaultLog.setLogStream(System.out);
        }
        assertTrue(out.toString().indexOf("Read from stream:\nSSH_MSG_KEXINIT") != -1);
    }
}
