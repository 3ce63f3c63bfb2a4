/*
 * Calls init with a root URL and a second URL, then discover. When the second URL is the flash
 * directory, discover returns sixteen member URLs under it, es0 first and es15 last. When it is
 * already a member's directory, es3, discover returns null.
 */
package com.cisco.cpnm.legacy.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;

/**
 * The discoverer with this test as its host: init, then discover.
 */
public class ClusterFilesysDiscovererTest {

    @Test
    public void aClusterFilesystemHoldsSixteenMembers() throws Exception {
        ClusterFilesysDiscoverer discoverer = new ClusterFilesysDiscoverer();
        discoverer.init(new URL("file:/opt/cpnm/"), new URL("file:/opt/cpnm/flash/"));
        URL[] members = discoverer.discover();
        assertEquals(16, members.length);
        assertEquals("file:/opt/cpnm/flash/es0/", members[0].toString());
        assertEquals("file:/opt/cpnm/flash/es15/", members[15].toString());
    }

    @Test
    public void aMemberFilesystemHoldsNone() throws Exception {
        ClusterFilesysDiscoverer discoverer = new ClusterFilesysDiscoverer();
        discoverer.init(new URL("file:/opt/cpnm/"), new URL("file:/opt/cpnm/flash/es3/"));
        assertNull(discoverer.discover());
    }
}
