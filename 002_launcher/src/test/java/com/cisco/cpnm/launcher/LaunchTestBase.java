package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;

/**
 * Lays out an install root as stubs/start.sh does and runs AppLauncher.main in it. The launcher
 * reads its root from user.dir once, so surefire gives each test class its own JVM.
 */
abstract class LaunchTestBase {

    static File root;
    static File home;
    static JFrame frame;

    static void launch(boolean withVersionFile) throws Exception {
        layOut(withVersionFile, "");
        start(new String[0]);
    }

    /**
     * Lays out the install root, with lines added to its startup.properties, and makes it this
     * JVM's working directory, with a home directory inside it.
     */
    static void layOut(boolean withVersionFile, String moreProperties) throws Exception {
        File stubs = new File(System.getProperty("stubs.dir"));
        File cache = new File(stubs, "app/target/cache");
        root = Files.createTempDirectory("cpnm-root").toFile();
        copy(new File(stubs, "startup.properties"), new File(root, "startup"));
        Files.write(new File(root, "startup/startup.properties").toPath(), moreProperties.getBytes(), StandardOpenOption.APPEND);
        copy(new File(cache, "CNAarchive.jar"), new File(root, "cache"));
        if (withVersionFile) {
            copy(new File(cache, "version.xml"), new File(root, "cache"));
        }
        new File(root, "utilities").mkdirs();
        home = new File(root, "home");
        home.mkdirs();
        System.setProperty("user.dir", root.getPath());
        System.setProperty("user.home", home.getPath());
    }

    static void start(String[] args) throws Exception {
        AppLauncher.main(args);
        frame = AppLauncher.getDefaultInstance().getAppFrame();
        // the applet is started on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs mainClass in a child JVM in the install root, for the paths that end the program with
     * System.exit, and returns what it printed, once it has ended with 0.
     */
    static String runChild(String mainClass, String... options) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("-Duser.home=" + home);
        command.addAll(Arrays.asList(options));
        command.add(mainClass);
        File out = new File(root, "child.out");
        Process child = new ProcessBuilder(command).directory(root).redirectErrorStream(true).redirectOutput(out).start();
        if (!child.waitFor(60, TimeUnit.SECONDS)) {
            child.destroyForcibly();
        }
        String printed = new String(Files.readAllBytes(out.toPath()));
        assertEquals(printed, 0, child.exitValue());
        return printed;
    }

    /**
     * The showing window with this title, waited for.
     */
    static Window showing(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle())) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void copy(File file, File dir) throws Exception {
        dir.mkdirs();
        Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The first component of the given type in the tree under c.
     */
    static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
