package com.cisco.cpnm.launcher;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A toolkit that fails on a missing assistive technology sends the start through the
 * accessibility repair. The root has no packages/access-1.1 to copy from, and this Java keeps
 * no lib/accessibility.properties to delete, so nothing of java.home is touched.
 */
public class AccessibilityRepairTest extends LaunchTestBase {

    @BeforeClass
    public static void layOut() throws Exception {
        layOut(true, RelaunchRecord.properties());
    }

    @Test
    public void aFailedRepairDisablesAccessibilityAndRelaunches() throws Exception {
        runChild(AppLauncher.class.getName(), "-Djavax.accessibility.assistive_technologies=no.such.Technology");
        assertEquals(Arrays.asList(RelaunchRecord.options() + "\n"), RelaunchRecord.read(root, 1));
    }
}
