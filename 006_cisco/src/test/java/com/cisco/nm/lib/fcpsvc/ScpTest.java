package com.cisco.nm.lib.fcpsvc;

import static org.junit.Assert.*;

import device.DeviceStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * scp over SSH2 and SSH1, through FcpSvcFactory, against the device stand-in on 127.0.0.1.
 */
public class ScpTest {

    private static File _dir;
    private static DeviceStandIn _device;

    @Rule
    public Timeout _timeout = Timeout.seconds(60);

    @BeforeClass
    public static void startDevice() throws Exception {
        _dir = Files.createTempDirectory("fcpsvc").toFile();
        _device = DeviceStandIn.start("-user", "admin", "-password", "secret", "-enable", "en",
            "-dir", _dir.getPath(), "-ssh2", "0", "-ssh1", "0");
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        _device.stop();
        // Sorting paths in reverse order puts children before their parents, so each directory is
        // already empty when it is deleted.
        Files.walk(_dir.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.compareTo(a))
            .forEach(File::delete);
    }

    /**
     * Opens a socket to the named front; the last argument selects the protocol, "scp".
     */
    private static FcpSvcIf session(String front) throws Exception {
        return FcpSvcFactory.createSession(new Socket("127.0.0.1", _device.port(front)), "admin",
            "secret", "scp");
    }

    /**
     * The declared length is the full array length, which is the size the copy announces.
     */
    private static FcpInputStream input(byte[] data, String name) {
        return new FcpInputStream(new ByteArrayInputStream(data), name, data.length);
    }

    private static byte[] bytes(FcpOutputStream out) {
        return ((ByteArrayOutputStream) out.getStream()).toByteArray();
    }

    /** Several files in one copy each way; one is larger than a 35000-byte SSH2 packet. */
    @Test
    public void scpOverSsh2CopiesSeveralFilesEachWay() throws Exception {
        byte[] big = new byte[100000];
        new Random(1).nextBytes(big);
        byte[] small = "small file\n".getBytes();
        FcpSvcIf fs = session("ssh2");
        assertTrue(fs instanceof Scp2Svc);
        FcpInputStream[] ins = { input(big, "big.bin"), input(small, "small.txt") };
        new File(_dir, "two").mkdir();
        fs.copyTo(new CopyToElem(ins, "two"));
        assertSame(CopyStatus.DONE, ins[0].getStatus());
        assertSame(CopyStatus.DONE, ins[1].getStatus());
        assertArrayEquals(big, Files.readAllBytes(new File(_dir, "two/big.bin").toPath()));

        FcpOutputStream[] outs = { new FcpOutputStream(new ByteArrayOutputStream()),
            new FcpOutputStream(new ByteArrayOutputStream()) };
        // With a wildcard the order of the files is not fixed, so the streams are matched by their
        // _name.
        fs.copyFrom(new CopyFromElem(outs, "two/*"));
        fs.close();
        boolean bigFirst = outs[0]._name.equals("big.bin");
        assertArrayEquals(big, bytes(outs[bigFirst ? 0 : 1]));
        assertArrayEquals(small, bytes(outs[bigFirst ? 1 : 0]));
        assertEquals(CopyStatus.DONE, outs[0].getStatus());
        assertEquals(CopyStatus.DONE, outs[1].getStatus());
    }

    /** Two files back in one copyFrom, then more copies on the same session. */
    @Test
    public void scpOverSsh1CopiesToAndFromOnOneSession() throws Exception {
        byte[] data = new byte[50000];
        new Random(2).nextBytes(data);
        byte[] small = "small file\n".getBytes();
        FcpSvcIf fs = session("ssh1");
        assertTrue(fs instanceof ScpSvc);
        FcpInputStream in = input(data, "one.bin");
        new File(_dir, "one").mkdir();
        fs.copyTo(new CopyToElem(in, "one"));
        assertSame(CopyStatus.DONE, in.getStatus());
        Files.write(new File(_dir, "one/small.txt").toPath(), small);

        FcpOutputStream[] outs = { new FcpOutputStream(new ByteArrayOutputStream()),
            new FcpOutputStream(new ByteArrayOutputStream()) };
        // One copyFrom call with one element per remote path; each element fills its own stream.
        fs.copyFrom(new CopyFromElem[] { new CopyFromElem(outs[0], "one/one.bin"),
            new CopyFromElem(outs[1], "one/small.txt") });
        assertArrayEquals(data, bytes(outs[0]));
        assertEquals("one.bin", outs[0]._name);
        assertSame(CopyStatus.DONE, outs[0].getStatus());
        assertArrayEquals(small, bytes(outs[1]));

        // Further copies in both directions on the same session, after a copyFrom.
        fs.copyTo(new CopyToElem(input(small, "again.txt"), "one"));
        FcpOutputStream out = new FcpOutputStream(new ByteArrayOutputStream());
        fs.copyFrom(new CopyFromElem(out, "one/again.txt"));
        fs.close();
        assertArrayEquals(small, Files.readAllBytes(new File(_dir, "one/again.txt").toPath()));
        assertArrayEquals(small, bytes(out));
    }

    @Test
    public void aMissingRemoteFileFails() throws Exception {
        FcpSvcIf fs = session("ssh2");
        assertTrue(fs instanceof Scp2Svc);
        FcpOutputStream out = new FcpOutputStream(new ByteArrayOutputStream());
        try {
            fs.copyFrom(new CopyFromElem(out, "nosuch.bin"));
            fail();
        } catch (FcpSvcException e) {
        } finally {
            fs.close();
        }
        // After the failure the stream's status must not be DONE.
        assertNotSame(CopyStatus.DONE, out.getStatus());
    }

    /** A failed copy over SSH1 ends its connection, so the next copy on the session connects anew. */
    @Test
    public void aMissingRemoteFileOverSsh1LeavesTheSessionUsable() throws Exception {
        // The same session is reused after the failed copy.
        FcpSvcIf fs = session("ssh1");
        try {
            fs.copyFrom(new CopyFromElem(new FcpOutputStream(new ByteArrayOutputStream()), "nosuch.bin"));
            fail();
        } catch (FcpSvcException e) {
        }
        // Written directly so the second copy has a file that exists.
        Files.write(new File(_dir, "after.txt").toPath(), "after\n".getBytes());
        FcpOutputStream out = new FcpOutputStream(new ByteArrayOutputStream());
        fs.copyFrom(new CopyFromElem(out, "after.txt"));
        fs.close();
        assertArrayEquals("after\n".getBytes(), bytes(out));
    }

    @Test(expected = FcpSvcException.class)
    public void anUnknownProtocolNameFails() throws Exception {
        // The socket is never connected; the unknown name "ftp" must end in FcpSvcException.
        FcpSvcFactory.createSession(new Socket(), "admin", "secret", "ftp");
    }
}
