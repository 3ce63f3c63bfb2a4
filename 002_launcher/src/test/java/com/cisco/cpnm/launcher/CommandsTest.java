/*
 * Starts the launcher with standin.showDocument listing, separated by semicolons, the commands the
 * application sends once its frame shows. It then checks their effects: the retitled frame, two
 * relaunches recorded by RelaunchRecord, and the two URLs read back from xdg-open.log in home. The
 * last test strips startup.properties of the relaunch settings and expects exactly one Startup
 * Error frame.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import com.cisco.cpnm.boot.internal.BootstrapApplet;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands that the application gives through showDocument, from the program's start: the
 * stand-in application gives those that standin.showDocument lists once its frame shows.
 */
public class CommandsTest extends LaunchTestBase {

    @BeforeClass
    public static void start() throws Exception {
        layOut(true, RelaunchRecord.properties());
        System.setProperty("standin.showDocument", "SET_TITLE Retitled;http://127.0.0.1/dev LAUNCH_APP;OFFLINE;"
                           + "http://127.0.0.1/help DEFAULT;http://127.0.0.1/other _blank");
        start(new String[0]);
    }

    @Test
    public void setTitleRetitlesTheFrame() {
        assertEquals("Retitled", frame.getTitle());
    }

    @Test
    public void launchAppAndOfflineStartANewJvmFromStartupProperties() throws Exception {
        // Both relaunches carry RECONNECTING_FROM_APPLICATION, then OFFLINE or the URL given with
        // LAUNCH_APP. read sorts the lines, and O sorts before h, so the OFFLINE line comes first.
        assertEquals(Arrays.asList(RelaunchRecord.options() + " RECONNECTING_FROM_APPLICATION OFFLINE\n",
                                   RelaunchRecord.options() + " RECONNECTING_FROM_APPLICATION http://127.0.0.1/dev\n"),
                     RelaunchRecord.read(root, 2));
    }

    @Test
    public void defaultAndOtherTargetsOpenTheBrowser() throws Exception {
        assertEquals("http://127.0.0.1/help\nhttp://127.0.0.1/other\n",
                     new String(Files.readAllBytes(new File(home, "xdg-open.log").toPath())));
    }

    @Test
    public void relaunchWithoutItsPropertiesShowsOneError() throws Exception {
        // Overwrites startup.properties with only the product name, dropping the relaunch lines
        // that layOut appended, so the OFFLINE relaunch below lacks its settings.
        Files.write(new File(root, "startup/startup.properties").toPath(), "PRODUCT_FULL_NAME=CPNM Desktop\n".getBytes());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                BootstrapApplet.getInstance().getAppletContext().showDocument(null, "OFFLINE");
            }
        });
        int errors = 0;
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Frame && "Startup Error".equals(((Frame) w).getTitle())) {
                errors++;
            }
        }
        assertEquals(1, errors);
    }
}
