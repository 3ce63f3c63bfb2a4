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
        new File(_dir, "sub").mkdir();
        _device = DeviceStandIn.start("-user", "admin", "-password", "secret", "-enable", "en",
            "-dir", _dir.getPath(), "-ssh2", "0", "-ssh1", "0");
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        _device.stop();
        Files.walk(_dir.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.compareTo(a))
            .forEach(File::delete);
    }

    private static FcpSvcIf session(String front) throws Exception {
        return FcpSvcFactory.createSession(new Socket("127.0.0.1", _device.port(front)), "admin",
            "secret", "scp");
    }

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
        fs.copyTo(new CopyToElem(ins, "sub"));
        assertSame(CopyStatus.DONE, ins[0].getStatus());
        assertSame(CopyStatus.DONE, ins[1].getStatus());
        assertArrayEquals(big, Files.readAllBytes(new File(_dir, "sub/big.bin").toPath()));

        FcpOutputStream[] outs = { new FcpOutputStream(new ByteArrayOutputStream()),
            new FcpOutputStream(new ByteArrayOutputStream()) };
        fs.copyFrom(new CopyFromElem(outs, "sub/*"));
        fs.close();
        boolean bigFirst = outs[0]._name.equals("big.bin");
        assertArrayEquals(big, bytes(outs[bigFirst ? 0 : 1]));
        assertArrayEquals(small, bytes(outs[bigFirst ? 1 : 0]));
        assertEquals(CopyStatus.DONE, outs[0].getStatus());
        assertEquals(CopyStatus.DONE, outs[1].getStatus());
    }

    @Test
    public void scpOverSsh1CopiesToAndFrom() throws Exception {
        byte[] data = new byte[50000];
        new Random(2).nextBytes(data);
        FcpSvcIf fs = session("ssh1");
        assertTrue(fs instanceof ScpSvc);
        FcpInputStream in = input(data, "one.bin");
        fs.copyTo(new CopyToElem(in, "sub"));
        assertSame(CopyStatus.DONE, in.getStatus());

        FcpOutputStream out = new FcpOutputStream(new ByteArrayOutputStream());
        fs.copyFrom(new CopyFromElem(out, "sub/one.bin"));
        fs.close();
        assertArrayEquals(data, bytes(out));
        assertEquals("one.bin", out._name);
        assertSame(CopyStatus.DONE, out.getStatus());
    }

    @Test(expected = FcpSvcException.class)
    public void aMissingRemoteFileFails() throws Exception {
        FcpSvcIf fs = session("ssh2");
        try {
            fs.copyFrom(new CopyFromElem(new FcpOutputStream(new ByteArrayOutputStream()), "nosuch.bin"));
        } finally {
            fs.close();
        }
    }

    @Test(expected = FcpSvcException.class)
    public void anUnknownProtocolNameFails() throws Exception {
        FcpSvcFactory.createSession(new Socket(), "admin", "secret", "ftp");
    }
}
