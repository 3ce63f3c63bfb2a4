/*
 * Starts on an install root laid out without version.xml and expects the frame to come up anyway,
 * titled as usual but holding a text pane that reports that no version file parsed.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start on an install root whose cache has no version.xml.
 */
public class StartupErrorTest extends LaunchTestBase {

    @BeforeClass
    public static void start() throws Exception {
        launch(false);
    }

    @Test
    public void frameShowsTheStartupError() throws Exception {
        assertEquals("CPNM Desktop", frame.getTitle());
        JTextPane error = (JTextPane) find(frame.getContentPane(), JTextPane.class);
        assertEquals("Error\nNone of the version files parsed correctly.", error.getText());
    }
}
