package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import com.cisco.cpnm.boot.internal.BootstrapApplet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection URL of the command line reaches the application as its CONNECTION parameter.
 */
public class ConnectionTest extends LaunchTestBase {

    @BeforeClass
    public static void start() throws Exception {
        layOut(true, "");
        start(new String[] {"-debug", "http://127.0.0.1:8080/dev", "http://127.0.0.1/second"});
    }

    @Test
    public void theFirstArgumentThatIsAUrlArrives() {
        assertEquals("http://127.0.0.1:8080/dev", BootstrapApplet.getInstance().getParameter("CONNECTION"));
    }
}
