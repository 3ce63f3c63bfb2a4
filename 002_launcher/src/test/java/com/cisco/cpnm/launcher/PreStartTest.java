package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The checks before the start: write access, and another instance holding utilities/LOCK.
 */
public class PreStartTest extends LaunchTestBase {

    @BeforeClass
    public static void layOut() throws Exception {
        layOut(true, "");
    }

    @Test
    public void unwritableHomeShowsTheStartupError() throws Exception {
        File missing = new File(root, "missing");
        System.setProperty("user.home", missing.getPath());
        start(new String[0]);
        assertNull(frame);
        String error = ((JTextArea) find(showing("Startup Error"), JTextArea.class)).getText();
        assertTrue(error, error.startsWith("Read/write access problems:\n"));
        assertTrue(error, error.contains("Note: Read/write access is required for user home directory and installation directory:\n" + missing));
    }

    @Test
    public void secondStartWhileTheLockIsHeldEndsOnOk() throws Exception {
        // a LOCK that can't be deleted is what the check takes for a running instance
        new File(root, "utilities/LOCK/held").mkdirs();
        assertEquals("Another instance of CPNM Desktop is already running.\n", runChild(ExitProbe.class.getName()));
    }
}
