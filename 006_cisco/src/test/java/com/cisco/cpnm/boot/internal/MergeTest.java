/*
 * Runs Merge as its own program, with ROOTDIR pointing to a freshly built install root, then
 * checks what it left behind. The results are merge.results, the rewritten startup.properties,
 * cache/CNAarchive.jar, cache/version.xml and the post-merge log. The first test covers a pfj
 * class, a loose file and a post-merge assistant. The second covers an archive entry without data
 * and an archive that does not exist. load is also used by BootTest to read startup.properties.
 */
package com.cisco.cpnm.boot.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.nm.tools.sgz.v2x.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * Merge.main on a package that declares no classpath: a class in a pfj archive, a loose file,
 * and a post-merge assistant.
 */
public class MergeTest {

    @Test
    public void mergeMainWritesCacheStartupAndResults() throws Exception {
        File root = Tools.dir("merge");
        File pkg = new File(root, "packages/lib-1.0");
        Tools.write(new File(root, "startup/startup.properties"), "PRODUCT_FULL_NAME=Test\n");
        File classes = new File(root, "classes");
        // Post extends InstallAssistant and prints the name of the folder it receives, so the log
        // shows which folder the merge gave it.
        Packages.compile(classes, "package app; public class Plain { public String toString() { return \"plain\"; } }",
            "package post; public class Post extends com.cisco.cpnm.boot.internal.InstallAssistant {"
            + " public void execute(java.io.File dir, java.io.PrintStream los) { los.println(\"assistant ran in \" + dir.getName()); } }");
        byte[] plain = Files.readAllBytes(new File(classes, "app/Plain.class").toPath());
        Packages.pfj(new File(pkg, "plain.pfj"), "app/Plain", plain);
        Tools.write(new File(pkg, "notes/readme.txt"), "notes");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The postmerge.jar's Main-Class names the assistant; the log check below shows that the
        // merge ran it.
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "post.Post");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(pkg, "postmerge.jar")), mf)) {
            jar.putNextEntry(new JarEntry("post/Post.class"));
            jar.write(Files.readAllBytes(new File(classes, "post/Post.class").toPath()));
        }
        // This package declares no <classpath>, so CLASSPATH ends up as the cache jar alone. The
        // notes archive has no ext, and its file is read from the package folder as it is. Its
        // size is 5 because "notes" is 5 bytes. externalversion becomes PRODUCT_VERSION.
        Tools.write(new File(pkg, "version.xml"), "<vf><package><id>lib</id><version>1.0</version>"
            + "<name>Library</name><externalversion>2.5</externalversion>"
            + "<archive><name>plain</name><ext>pfj</ext><count>1</count><component><name>app/Plain.class</name>"
            + "<version>1.0</version><size>" + plain.length + "</size></component></archive>"
            + "<archive><name>notes</name><count>1</count><component><name>notes/readme.txt</name>"
            + "<version>1.0</version><size>5</size></component></archive></package></vf>");
        Tools.sgz(pkg, "-c", "-f", "cna_disc.sgz", "version.xml");

        // ROOTDIR is passed as a -D option, because Merge reads it in its own process.
        Tools.java(root, "-DROOTDIR=" + root, Merge.class.getName());

        assertEquals("success", load(new File(root, "startup/merge.results")).getProperty("status"));
        Properties startup = load(new File(root, "startup/startup.properties"));
        assertEquals("cache/CNAarchive.jar", startup.getProperty("CLASSPATH"));
        // JAVAPATH is written even though it has nothing to hold.
        assertEquals("", startup.getProperty("JAVAPATH"));
        assertEquals("2.5", startup.getProperty("PRODUCT_VERSION"));
        try (JarFile cache = new JarFile(new File(root, "cache/CNAarchive.jar"))) {
            assertArrayEquals(plain, cache.getInputStream(cache.getEntry("app/Plain.class")).readAllBytes());
            assertEquals("notes", new String(cache.getInputStream(cache.getEntry("notes/readme.txt")).readAllBytes()));
        }
        assertTrue(new File(root, "cache/version.xml").exists());
        // The log sits in the package folder: the merge's own header line, then the line the
        // assistant printed.
        assertEquals("Executing post-merge for : lib-1.0\nassistant ran in lib-1.0\n",
                     new String(Files.readAllBytes(new File(pkg, "mergeHelper.log").toPath())));
    }

    /** An entry stored without data and an archive that isn't there are left out; the merge ends. */
    @Test(timeout = 60000)
    public void mergeLeavesOutMissingContents() throws Exception {
        File root = Tools.dir("merge-missing");
        File pkg = new File(root, "packages/lib-1.0");
        Tools.write(new File(root, "startup/startup.properties"), "PRODUCT_FULL_NAME=Test\n");
        // Only one.txt is written; a/gone.txt never exists as a file.
        Tools.write(new File(pkg, "a/one.txt"), "one");
        // a/gone.txt has no file, so -N adds it as an entry without data
        Tools.write(new File(pkg, "keys.txt"), "JarLoader.retrieveEntry@1: a/one.txt\nJarLoader.retrieveEntry@2: a/gone.txt\n");
        Tools.sgz(pkg, "-c", "-N", "-k", "keys.txt", "-f", "app.sgz", "a/one.txt");
        // The description lists a/gone.txt and a whole archive, nosuch, that has no file in the
        // package folder.
        Tools.write(new File(pkg, "version.xml"), "<vf><package><id>lib</id><version>1.0</version><name>Library</name>"
            + "<archive><name>app</name><ext>sgz</ext><count>2</count>"
            + "<component><name>a/one.txt</name><version>1.0</version><size>3</size></component>"
            + "<component><name>a/gone.txt</name><version>1.0</version><size>4</size></component></archive>"
            + "<archive><name>nosuch</name><ext>sgz</ext><count>1</count>"
            + "<component><name>b/three.txt</name><version>1.0</version><size>5</size></component></archive>"
            + "</package></vf>");
        Tools.sgz(pkg, "-c", "-f", "cna_disc.sgz", "version.xml");

        // Same run as above; the test's timeout fails it if Merge does not return.
        Tools.java(root, "-DROOTDIR=" + root, Merge.class.getName());

        assertEquals("success", load(new File(root, "startup/merge.results")).getProperty("status"));
        try (JarFile cache = new JarFile(new File(root, "cache/CNAarchive.jar"))) {
            assertEquals("one", new String(cache.getInputStream(cache.getEntry("a/one.txt")).readAllBytes()));
            // Neither missing item is in the cache jar, and status is still success.
            assertNull(cache.getEntry("a/gone.txt"));
            assertNull(cache.getEntry("b/three.txt"));
        }
    }

    static Properties load(File file) throws Exception {
        // Reads a properties file; the caller must make sure it exists, or the FileInputStream
        // throws.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }
}
