/*
 * Starts with commandline.arguments set to RECONNECTING_FROM_APPLICATION OFFLINE and a URL on the
 * command line, and expects CONNECTION to be OFFLINE: the property's words, placed before the
 * arguments, win over the URL argument.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import com.cisco.cpnm.boot.internal.BootstrapApplet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commandline.arguments property, which a launch script sets, stands before the arguments.
 */
public class ConnectionPropertyTest extends LaunchTestBase {

    @BeforeClass
    public static void start() throws Exception {
        layOut(true, "");
        System.setProperty("commandline.arguments", "RECONNECTING_FROM_APPLICATION OFFLINE");
        start(new String[] {"http://127.0.0.1/dev"});
    }

    @Test
    public void offlineArrivesInsteadOfTheArgument() {
        assertEquals("OFFLINE", BootstrapApplet.getInstance().getParameter("CONNECTION"));
    }
}
