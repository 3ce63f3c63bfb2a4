package com.cisco.cpnm.launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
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
    static JFrame frame;

    static void launch(boolean withVersionFile) throws Exception {
        File stubs = new File(System.getProperty("stubs.dir"));
        File cache = new File(stubs, "app/target/cache");
        root = Files.createTempDirectory("cpnm-root").toFile();
        copy(new File(stubs, "startup.properties"), new File(root, "startup"));
        copy(new File(cache, "CNAarchive.jar"), new File(root, "cache"));
        if (withVersionFile) {
            copy(new File(cache, "version.xml"), new File(root, "cache"));
        }
        new File(root, "utilities").mkdirs();
        File home = new File(root, "home");
        home.mkdirs();
        System.setProperty("user.dir", root.getPath());
        System.setProperty("user.home", home.getPath());

        AppLauncher.main(new String[0]);
        frame = AppLauncher.getDefaultInstance().getAppFrame();
        // the applet is started on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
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
