/*
 * Runs each exit command in a child JVM through runChild, since these paths end the program with
 * System.exit, and runChild requires exit code 0. EXIT_APP runs under ExitProbe, which prints the
 * confirm dialog's text and presses its first button. EXIT_AFTER_RELAUNCH must also leave one
 * relaunch record in the root.
 */
package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands that end the program, each from the program's start in a child JVM.
 */
public class ExitCommandsTest extends LaunchTestBase {

    @BeforeClass
    public static void layOut() throws Exception {
        layOut(true, RelaunchRecord.properties());
    }

    @Test
    public void exitAppAsksThenYesExits() throws Exception {
        assertEquals("Are you sure you want to exit?\n", runChild(ExitProbe.class.getName(), "-Dstandin.showDocument=EXIT_APP"));
    }

    @Test
    public void exitAppDontAskExits() throws Exception {
        runChild(AppLauncher.class.getName(), "-Dstandin.showDocument=EXIT_APP_DONT_ASK");
    }

    @Test
    public void exitAfterRelaunchStartsTheNewJvmThenExits() throws Exception {
        runChild(AppLauncher.class.getName(), "-Dstandin.showDocument=EXIT_AFTER_RELAUNCH");
        assertEquals(Arrays.asList(RelaunchRecord.options() + "\n"), RelaunchRecord.read(root, 1));
    }
}
