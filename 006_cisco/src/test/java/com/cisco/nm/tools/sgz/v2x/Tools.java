package com.cisco.nm.tools.sgz.v2x;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers: folders under target/tests, a key pair made by GenKeys, and mains run in a JVM of
 * their own. The pair lies in target/test-keys, which only those JVMs have on their classpath; the
 * tests' own JVM gets public.key alone, as a runtime that verifies has.
 */
public class Tools {
    private static final File TARGET = new File(classes()).getParentFile();
    private static File keys;

    private static String classes() {
        try {
            return new File(GenKeys.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * An empty folder target/tests/name.
     */
    public static File dir(String name) throws Exception {
        File dir = new File(TARGET, "tests/" + name);
        if (dir.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        dir.mkdirs();
        return dir;
    }

    public static File write(File file, String text) throws Exception {
        return write(file, text.getBytes("UTF-8"));
    }

    public static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    public static synchronized File keys() throws Exception {
        if (keys == null) {
            keys = new File(TARGET, "test-keys");
            File dir = new File(keys, "com/cisco/nm/tools/sgz/v2x");
            dir.mkdirs();
            run(dir, GenKeys.class.getName());
            File testClasses = new File(Tools.class.getResource("Tools.class").toURI()).getParentFile();
            Files.copy(new File(dir, "public.key").toPath(), new File(testClasses, "public.key").toPath(),
                       StandardCopyOption.REPLACE_EXISTING);
        }
        return keys;
    }

    /**
     * Runs a main class with its arguments in a new JVM in dir, with the tools and the key pair on
     * its classpath, and returns what it printed; it must exit with 0.
     */
    public static String java(File dir, String... args) throws Exception {
        keys();
        return run(dir, args);
    }

    private static String run(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", classes() + File.pathSeparator + keys));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * Runs the sgz tool in a new JVM in dir.
     */
    public static String sgz(File dir, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = Sgz.class.getName();
        System.arraycopy(args, 0, all, 1, args.length);
        return java(dir, all);
    }
}
