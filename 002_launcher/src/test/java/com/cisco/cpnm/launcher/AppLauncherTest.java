/*
 * Starts the launcher once for the class on an install root with version.xml in its cache. It
 * checks that the main frame shows the application read from the cache, loaded through
 * ComponentClassLoader, and that closing the frame asks first and stays open on No. Both tests
 * share the one frame that LaunchTestBase.start stores.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.cpnm.boot.internal.BootstrapApplet;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start on an install root holding the stand-in application in its cache.
 */
public class AppLauncherTest extends LaunchTestBase {

    @BeforeClass
    public static void start() throws Exception {
        launch(true);
    }

    @Test
    public void frameShowsTheApplicationLoadedFromTheCache() throws Exception {
        assertEquals("CPNM Desktop", frame.getTitle());
        JLabel label = (JLabel) find(frame.getContentPane(), JLabel.class);
        assertEquals("Stand-in application", label.getText());

        // mDelegate is private, so reflection reads the object BootstrapApplet delegates to, to
        // check its class and the loader that defined it.
        Field delegate = BootstrapApplet.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object app = delegate.get(BootstrapApplet.getInstance());
        assertEquals("standin.StandInApp", app.getClass().getName());
        assertEquals("com.cisco.cpnm.boot.internal.ComponentClassLoader",
                     app.getClass().getClassLoader().getClass().getName());
    }

    @Test
    public void closingTheFrameAsksFirstAndNoKeepsItOpen() throws Exception {
        // invokeLater rather than invokeAndWait, because the confirm dialog opened while handling
        // the close would block the test thread until answered.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        JOptionPane pane = null;
        // Polls every 100 ms, for up to ten seconds, for a showing JDialog and takes the
        // JOptionPane inside it.
        for (int i = 0; pane == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pane = (JOptionPane) find(w, JOptionPane.class);
                }
            }
        }
        assertEquals("Are you sure you want to exit?", pane.getMessage());
        final JOptionPane confirm = pane;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                confirm.setValue(JOptionPane.NO_OPTION);
            }
        });
        // An empty task queued behind the answer lets the event thread finish handling No before
        // isShowing is checked.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(frame.isShowing());
    }
}
