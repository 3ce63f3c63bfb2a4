package com.cisco.cpnm.boot.internal;

import static org.junit.Assert.assertEquals;

import com.cisco.nm.tools.sgz.v2x.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A signed archive made by the sgz tool, read back by the boot with the public key alone.
 */
public class SignedArchiveTest {

    @Test
    public void intactArchiveAndChangedEntry() throws Exception {
        File dir = Tools.dir("signed");
        Tools.write(new File(dir, "a.txt"), "first entry");
        Tools.write(new File(dir, "b.txt"), "second entry");
        Tools.write(new File(dir, "c.txt"), "third entry");
        Tools.sgz(dir, "-c", "-s", "-0", "-f", "s.sgz", "a.txt", "b.txt", "c.txt");
        byte[] archive = Files.readAllBytes(new File(dir, "s.sgz").toPath());
        assertEquals("a.txt=1 b.txt=1 c.txt=1 ", statuses(archive));

        // entries are stored as they are with -0, so one letter of b.txt can be changed in place
        int at = new String(archive, "ISO-8859-1").indexOf("second entry");
        archive[at] = 'S';
        assertEquals("a.txt=1 b.txt=2 c.txt=1 ", statuses(archive));
    }

    private static String statuses(byte[] archive) throws Exception {
        SgzReader reader = new SgzReader(new ByteArrayInputStream(archive));
        StringBuilder sb = new StringBuilder();
        for (String name; (name = reader.getNextElement()) != null; ) {
            sb.append(name).append('=').append(reader.getElementStatus()).append(' ');
        }
        reader.close();
        return sb.toString();
    }
}
