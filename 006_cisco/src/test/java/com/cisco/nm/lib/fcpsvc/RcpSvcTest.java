package com.cisco.nm.lib.fcpsvc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * rcp against Debian's rshd on 127.0.0.1:514, which .ci/run starts; it trusts root from
 * 127.0.0.1, so this runs as root.
 */
public class RcpSvcTest {

    @Rule
    public Timeout _timeout = Timeout.seconds(60);

    /** rshd takes only clients on a privileged port. */
    private static Socket privilegedSocket(InetAddress local) throws Exception {
        for (int port = 1023; ; port--) {
            try {
                return new Socket(local, 514, local, port);
            } catch (BindException e) {
                // in use, try the next one down
            }
        }
    }

    @Test
    public void rcpCopiesSeveralFilesToAndFromRshd() throws Exception {
        File dir = Files.createTempDirectory("rcp").toFile();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            FcpSvcIf fs = FcpSvcFactory.createSession(privilegedSocket(local), "root", null, "rcp");
            FcpInputStream[] ins = {
                new FcpInputStream(new ByteArrayInputStream("first\n".getBytes()), "a.txt", 6),
                new FcpInputStream(new ByteArrayInputStream("second\n".getBytes()), "b.txt", 7) };
            fs.copyTo(new CopyToElem(ins, dir.getPath()));
            assertEquals("second\n", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));

            // the privileged-port path, with the streams filled in the shell's order of the names
            RcpSvc rcp = new RcpSvc(local, 514, "root", "root", 10000, false, null);
            FcpOutputStream[] outs = { new FcpOutputStream(new ByteArrayOutputStream()),
                new FcpOutputStream(new ByteArrayOutputStream()) };
            rcp.copyFrom(new CopyFromElem(outs, dir.getPath() + "/*.txt"));
            assertEquals("b.txt", outs[1]._name);
            assertEquals("second\n", outs[1].getStream().toString());
            assertEquals("first\n", outs[0].getStream().toString());
            assertSame(CopyStatus.DONE, outs[0].getStatus());
        } finally {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }
}
