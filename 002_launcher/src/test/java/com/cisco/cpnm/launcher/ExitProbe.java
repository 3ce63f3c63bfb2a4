package com.cisco.cpnm.launcher;

import java.awt.Window;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The program's start in a child JVM (LaunchTestBase.runChild): prints the text of the first
 * dialog that it shows and presses that dialog's first button.
 */
public class ExitProbe {

    public static void main(String[] args) throws Exception {
        // the console manager takes System.out over
        final PrintStream out = System.out;
        Thread answer = new Thread() {
            public void run() {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            out.println(((JLabel) LaunchTestBase.find(w, JLabel.class)).getText());
                            ((JButton) LaunchTestBase.find(w, JButton.class)).doClick();
                            return;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        answer.setDaemon(true);
        answer.start();
        AppLauncher.main(args);
    }
}
