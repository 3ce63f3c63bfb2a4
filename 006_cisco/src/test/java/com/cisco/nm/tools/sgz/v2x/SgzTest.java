/*
 * Runs the sgz tool end to end. Input files and a jar are written into a fresh folder, and an
 * archive is created in a separate JVM, with its entry order and chunks taken from a load trace.
 * The archive is then listed in this JVM through Sgz.main, and extracted whole and by prefix
 * through SgzWrapper. The signer and hasher mains are checked as well.
 */
package com.cisco.nm.tools.sgz.v2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.nm.util.Out;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The sgz tool: create, list and extract, and the key tools.
 */
public class SgzTest {

    @Test
    public void createListAndExtract() throws Exception {
        File dir = Tools.dir("sgz");
        Tools.write(new File(dir, "d/a.txt"), "alpha");
        Tools.write(new File(dir, "d/sub/b.txt"), "beta");
        Tools.write(new File(dir, "d/x.tmp"), "excluded");
        Tools.write(new File(dir, "c.txt"), "gamma");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "lib.jar")), new Manifest())) {
            jar.putNextEntry(new JarEntry("j/in.txt"));
            jar.write("in a jar".getBytes());
        }
        // a load trace sets the order and the chunks; gone.txt has no file, so -N adds it without data
        Tools.write(new File(dir, "keys.txt"), "JarLoader.retrieveEntry@1: c.txt\n"
            + "JarLoader.retrieveEntry@2: gone.txt\n!new chunk: gzip\nJarLoader.retrieveEntry@3: d/sub/b.txt\n");
        // -exclude .tmp drops d/x.tmp. The listing shows "j/in.txt" from the jar as an entry of
        // its own, and c.txt, the file named by -W, as broken while the other entries are signed.
        Tools.sgz(dir, "-c", "-s", "-0", "-N", "-j", "-k", "keys.txt", "-exclude", ".tmp", "-W", "c.txt",
                  "-f", "t.sgz", "d", "c.txt", "lib.jar");

        final String sgz = new File(dir, "t.sgz").getPath();
        String list = Out.of(() -> Sgz.main(new String[] {"-t", "-v", "-f", sgz}));
        // The columns are size ("non-ex" when there is no data), signature state, compression and
        // name. Entries named in keys.txt come first in its order, and the "!new chunk: gzip" line
        // puts d/sub/b.txt and everything after it in a gzip chunk.
        assertEquals("   340 signed none   SIGNATURE\n"
            + "     5 broken none   c.txt\n"
            + "non-ex signed none   gone.txt\n"
            + "     4 signed gzip   d/sub/b.txt\n"
            + "     5 signed gzip   d/a.txt\n"
            + "     8 signed gzip   j/in.txt\n", list);
        // A name given after the archive limits the listing to that entry.
        assertEquals("j/in.txt\n", Out.of(() -> Sgz.main(new String[] {"-t", "-f", sgz, "j/in.txt"})));

        SgzWrapper x = new SgzWrapper();
        x.setSgzName(sgz);
        x.setCurrentWorkingDirectory(new File(dir, "all"));
        // With no names in the argument vector, extract writes every entry that has data. So
        // gone.txt, which has none, is never created.
        x.clearInpArgVec();
        x.extract();
        assertEquals("alpha", new String(Files.readAllBytes(new File(dir, "all/d/a.txt").toPath())));
        assertEquals("in a jar", new String(Files.readAllBytes(new File(dir, "all/j/in.txt").toPath())));
        assertFalse(new File(dir, "all/gone.txt").exists());
        // A prefix selects only the entries under d/sub/, so the new folder ends up holding just
        // the one top-level "d".
        x.inpArgVecAdd("d/sub/");
        x.setCurrentWorkingDirectory(new File(dir, "sub"));
        x.extract();
        assertEquals(1, new File(dir, "sub").list().length);
        assertTrue(new File(dir, "sub/d/sub/b.txt").exists());
    }

    @Test
    public void keyTools() throws Exception {
        // Signer runs in its own JVM because the key pair is on that JVM's classpath only.
        assertTrue(Tools.java(Tools.dir("signer"), Signer.class.getName(), "abc").endsWith("   verifying --> true\n"));
        assertEquals("\"abc\"\n--> 900150983cd24fb0d6963f7d28e17f72\n",
                     Out.of(() -> Hasher.main(new String[] {"abc"})));
    }
}
