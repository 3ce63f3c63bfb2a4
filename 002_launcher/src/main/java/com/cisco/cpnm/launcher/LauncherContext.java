package com.cisco.cpnm.launcher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * An AppletContext whose showDocument target strings act as commands to AppLauncher; the other
 * methods return null or do nothing.
 */
final class LauncherContext implements AppletContext {

    private AppLauncher helper = null;

    /**
     * Must be called before showDocument with a command target, since those call the helper
     * directly.
     */
    void setAppHelper(AppLauncher helper) {
        this.helper = helper;
    }

    public Applet getApplet(String name) {
        // Not supported
        return null;
    }

    public Enumeration getApplets() {
        // Not supported
        return null;
    }

    public AudioClip getAudioClip(URL url) {
        // Not supported
        return null;
    }

    public Image getImage(URL url) {
        // Not supported
        return null;
    }

    public void showDocument(URL url) {
        // Just pass this onto the other method with the default target
        this.showDocument(url, "DEFAULT");
    }

    /**
     * target must not be null. LAUNCH_APP, EXIT_AFTER_RELAUNCH and SET_TITLE match as prefixes,
     * the rest exactly. An unknown target with a null URL does nothing.
     */
    public void showDocument(URL url, String target) {

        if (target.startsWith("LAUNCH_APP")) {
            if (url != null) {
                helper.launchNewSessionForRequestedUrl(url.toString());
            }
        } else if (target.startsWith("EXIT_AFTER_RELAUNCH")) {
            // Exit operations finish before the relaunch, and System.exit ends this JVM in both
            // branches.
            helper.completeExitOperations();
            // the appLauncher needs to be called to relaunch the whole application
            if (url != null) { // new url to open
                helper.launchNewSessionForRequestedUrl(url.toString());
                System.exit(0);
            } else { // no new url, so relaunch the app
                helper.relaunchApp();
                // now exit
                System.exit(0);
            }

        } else if (target.equals("OFFLINE")) {
            helper.relaunchAppInOfflineMode();
        } else if (target.equals("DEFAULT")) // open the url, if there is one
        {
            if (url != null) {
                helper.displayURL(url.toString());
            }
        } else if (target.startsWith("SET_TITLE ")) {
            // "SET_TITLE " is 10 characters, so "SET_TITLE Main" gives the title "Main".
            String title = target.substring(10, target.length());
            helper.setAppTitle(title);
        } else if (target.equals("EXIT_APP_DONT_ASK")) // init exit routine, but dont have to ask for confirmation call
        {
            helper.handleExitRequest(false);
        } else if (target.equals("EXIT_APP")) // init exit routine, but have to ask for confirmation call
        {
            helper.handleExitRequest(true);
        } // unknown target, so just display the url
        else if (url != null) {
            helper.displayURL(url.toString());
        }
    }

    public InputStream getStream(String key) {
        // Not supported
        return null;
    }

    public Iterator getStreamKeys() {
        // Not supported
        return null;
    }

    public void setStream(String key, InputStream stream) {
        // Not supported
    }

    public void showStatus(String status) {
        // Do nothing here
    }
}
