/*
 * Stand-in for the application that the boot loads (the DELEGATE of startup.properties), which
 * is not part of this repository. It only shows a panel with a label in the boot's frame, and,
 * when the standin.showDocument system property lists them, gives the launcher its commands.
 * It has no inner classes, because the cache's version.xml lists its one class.
 */
package standin;

import com.cisco.cpnm.boot.external.BootApp;
import com.cisco.cpnm.boot.external.BootedApp;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StandInApp implements BootedApp, HierarchyListener, Runnable {

    private BootApp bootApp;
    private JPanel panel;
    private String commands;

    public void setBootApp(BootApp ba) {
        bootApp = ba;
    }

    public void init() {
        panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Stand-in application", JLabel.CENTER), BorderLayout.CENTER);
        bootApp.getContentPane().add(panel);
        // A system property, so that a relaunched program does not inherit it
        commands = System.getProperty("standin.showDocument");
        if (commands != null) {
            panel.addHierarchyListener(this);
        }
    }

    /**
     * Once the launcher's frame shows the panel, the commands are given on the event thread.
     */
    public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && panel.isShowing()) {
            panel.removeHierarchyListener(this);
            SwingUtilities.invokeLater(this);
        }
    }

    /**
     * Gives each command of the list, split by ';', to the launcher: "[url ]target", such as
     * "SET_TITLE Title" or "http://127.0.0.1/ LAUNCH_APP".
     */
    public void run() {
        StringTokenizer entries = new StringTokenizer(commands, ";");
        while (entries.hasMoreTokens()) {
            String target = entries.nextToken().trim();
            URL url = null;
            int space = target.indexOf(' ');
            if (space > 0) {
                try {
                    url = new URL(target.substring(0, space));
                    target = target.substring(space + 1);
                } catch (MalformedURLException e) {
                    // no URL: the whole entry is the target
                }
            }
            bootApp.getAppletContext().showDocument(url, target);
        }
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
