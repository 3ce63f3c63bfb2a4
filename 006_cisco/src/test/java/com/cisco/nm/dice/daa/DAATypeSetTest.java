/*
 * Checks the chained incl and excl of DAATypeSet and the membership test of DAAUsageStateSet.
 */
package com.cisco.nm.dice.daa;

import static org.junit.Assert.*;

import org.junit.Test;

public class DAATypeSetTest {
    @Test
    public void inclExcl() {
        DAATypeSet set = new DAATypeSet().incl(DAAType.HTTP_PORT).incl(DAAType.ENABLE_PASSWORD);
        assertTrue(set.excl(DAAType.HTTP_PORT).contains(DAAType.ENABLE_PASSWORD));
        // This passes only if excl changed set itself, not just a copy it returned.
        assertFalse(set.contains(DAAType.HTTP_PORT));
        assertTrue(new DAAUsageStateSet().incl(DAAUsageState.FAILED).contains(DAAUsageState.FAILED));
    }
}
