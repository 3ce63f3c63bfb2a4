/*
 * Starts the launcher once with six old logs already in ~/.networkassistant, then checks the debug
 * console. Pruning must leave the new log and the four newest old ones, and F2 opens a Console
 * window whose output reaches both its text area and the log file. Its buttons open the log and
 * clear the text, and F3 and F4 toggle system properties. The tests share the frame and the log
 * directory.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.cpnm.boot.internal.BootstrapApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debug console: the log file in ~/.networkassistant, the F2 window and its keys.
 */
public class ConsoleTest extends LaunchTestBase {

    static File logs;

    @BeforeClass
    public static void start() throws Exception {
        layOut(true, "");
        logs = new File(home, ".networkassistant");
        logs.mkdirs();
        // Six old files plus the one this start creates make seven, so pruning to five must drop
        // old-1 and old-2.
        for (int i = 1; i <= 6; i++) {
            new File(logs, "Application_Log_old-" + i + ".txt").createNewFile();
        }
        start(new String[0]);
    }

    @Test
    public void onlyTheFiveNewestLogsAreKept() throws Exception {
        String log = BootstrapApplet.getInstance().getConsoleLogFile().getName();
        String[] kept = null;
        // Pruning may finish after start returns, so the directory is listed every 100 ms, for up
        // to five seconds, until five files or fewer remain.
        for (int i = 0; i < 50 && (kept == null || kept.length > 5); i++) {
            Thread.sleep(100);
            kept = logs.list();
        }
        // Sorting fixes the order; the expected string has the new log's name sorting before
        // Application_Log_old.
        Arrays.sort(kept);
        assertEquals("[" + log + ", Application_Log_old-3.txt, Application_Log_old-4.txt, Application_Log_old-5.txt, Application_Log_old-6.txt]",
                     Arrays.toString(kept));
    }

    @Test
    public void f2ShowsWhatTheProgramPrintsWhichAlsoReachesTheLogFile() throws Exception {
        Container console = openConsole();
        JTextArea legend = (JTextArea) console.getComponent(0);
        assertEquals("Shortcut Keys\nF3: Enabling/disabling display of CLI in console \nF4: Enabling/disabling log timestamps \n",
                     legend.getText());
        JTextArea text = (JTextArea) find((Container) console.getComponent(1), JTextArea.class);
        System.out.println("printed by the program");
        assertTrue(text.getText(), text.getText().contains("printed by the program\n"));

        button(console, "Show Log File").doClick();
        File log = BootstrapApplet.getInstance().getConsoleLogFile();
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("printed by the program\n"));
        // The button must hand exactly the log's path to xdg-open, as the only entry of
        // xdg-open.log in home.
        assertEquals(log.getPath() + "\n", new String(Files.readAllBytes(new File(home, "xdg-open.log").toPath())));

        button(console, "Clear").doClick();
        assertEquals("", text.getText());
    }

    @Test
    public void f3AndF4FlipTheirProperties() throws Exception {
        JTextArea text = (JTextArea) find((Container) openConsole().getComponent(1), JTextArea.class);
        // Each press flips its property and the console reports the change, which the endsWith
        // below checks in order: enabled, disabled, then timestamps enabled.
        press(text, KeyEvent.VK_F3);
        assertEquals("TRUE", System.getProperty("SHOW_CLI_IN_CONSOLE"));
        press(text, KeyEvent.VK_F3);
        assertEquals("FALSE", System.getProperty("SHOW_CLI_IN_CONSOLE"));
        press(text, KeyEvent.VK_F4);
        assertEquals("TRUE", System.getProperty("PRINT_TIME_STAMP"));
        assertTrue(text.getText(), text.getText().endsWith("Enabled display of CLIs in Console \nDISABLED display of CLIs in Console \nEnabled display of timestamps in Console \n"));
    }

    /**
     * F2 in the main frame; the console window's content pane: legend, text, buttons.
     */
    private static Container openConsole() throws Exception {
        // Sends F2 to the main frame, then waits up to ten seconds for a frame titled Console.
        press(frame, KeyEvent.VK_F2);
        return ((JFrame) showing("Console")).getContentPane();
    }

    private static void press(final Component c, final int key) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A KEY_PRESSED event with no modifiers and CHAR_UNDEFINED is sent on the event
                // thread; invokeAndWait returns only once it has been handled.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private static JButton button(Container c, String label) {
        // The buttons sit in the content pane's third component; each child is cast to JButton,
        // and an unknown label gives null.
        for (Component b : ((Container) c.getComponent(2)).getComponents()) {
            if (label.equals(((JButton) b).getText())) {
                return (JButton) b;
            }
        }
        return null;
    }
}
