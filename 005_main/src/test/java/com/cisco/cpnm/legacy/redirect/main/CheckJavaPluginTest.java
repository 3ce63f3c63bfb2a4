/*
 * Runs the CheckJavaPlugin applet without a browser and checks the support code it derives from
 * java.version.
 */
package com.cisco.cpnm.legacy.redirect.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The plug-in check applet, with this test as its host, as in the README's example.
 */
public class CheckJavaPluginTest {

    @Test
    public void theHostGetsNoSupportAndTheVersionOfThisJava() {
        // init and start are called directly, as a browser host would call them, before the
        // checks.
        CheckJavaPlugin applet = new CheckJavaPlugin();
        applet.init();
        applet.start();
        assertEquals(2, applet.checkJavaPluginSupport());
        assertEquals(System.getProperty("java.version"), applet.getJavaPluginVersion());
    }

    @Test
    public void supportFollowsTheVersion() {
        String running = System.getProperty("java.version");
        try {
            assertEquals(1, support("1.4.0_01"));
            assertEquals(3, support("1.4.1"));
            assertEquals(3, support("1.5.0"));
            assertEquals(2, support("1.2.2"));
        } finally {
            // Restores the real java.version, which is JVM-wide and read by the other test, even
            // when an assertion fails.
            System.setProperty("java.version", running);
        }
    }

    private static int support(String version) {
        // A new applet is made after the property is set, so each case sees its own version.
        System.setProperty("java.version", version);
        return new CheckJavaPlugin().checkJavaPluginSupport();
    }
}
