/*
 * Stand-in for the application that the boot loads (the DELEGATE of startup.properties), which
 * is not part of this repository. It only shows a panel with a label in the boot's frame.
 */
package standin;

import com.cisco.cpnm.boot.external.BootApp;
import com.cisco.cpnm.boot.external.BootedApp;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StandInApp implements BootedApp {

    private BootApp bootApp;

    public void setBootApp(BootApp ba) {
        bootApp = ba;
    }

    public void init() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Stand-in application", JLabel.CENTER), BorderLayout.CENTER);
        bootApp.getContentPane().add(panel);
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
