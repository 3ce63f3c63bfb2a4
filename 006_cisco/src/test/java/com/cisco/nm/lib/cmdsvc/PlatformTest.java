/*
 * Tests Platform.discover against a scripted Session that answers from a table, the
 * case-insensitive lookup of Platform.getPlatform, and the escape filter of NAMPlatform. Discovery
 * works only through send, and the recorded commands show the order of its probes. A session that
 * refuses every probe yields UNKNOWN.
 */
package com.cisco.nm.lib.cmdsvc;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Platform discovery, platform names and the NAM platform's output filter. */
public class PlatformTest {
    /** A session whose device answers each command from a table and "% Invalid input" else. */
    static class Scripted extends Session {
        /**
         * Maps each command to the answer it gets.
         */
        Hashtable _answers = new Hashtable();
        /**
         * Records every command sent, in order, so the probe sequence can be asserted.
         */
        Vector _sent = new Vector();

        Scripted(String... cmdAnswerPairs) {
            for (int i = 0; i < cmdAnswerPairs.length; i += 2)
                _answers.put(cmdAnswerPairs[i], cmdAnswerPairs[i + 1]);
        }

        public String send(String cmd) {
            _sent.addElement(cmd);
            String answer = (String) _answers.get(cmd);
            // Any command outside the table gets an invalid-input reply, which discovery has to
            // treat as a refused probe.
            return answer != null ? answer : "% Invalid input detected at '^' marker.";
        }

        /**
         * The transport methods do nothing, so discovery is exercised only through send.
         */
        public void connect(InetAddress ip, int port, String u, String p, Platform platform) {}
        public void close() {}
        public String rawRead() { return ""; }
        public void rawWrite(String s) {}
        public void rawWrite(byte[] b) {}
        public void rawWrite(byte b) {}
        public int available() { return 0; }
    }

    @Test
    public void discoveryProbesThePlatformsInTheirOrderAndFallsBackToUnknown() throws Exception {
        Scripted ios = new Scripted("show privilege", "Current privilege level is 1");
        assertSame(Platform.IOS, Platform.discover(ios));
        // "uname -s" is sent twice, and both the LINUX and the SOLARIS case below are decided by
        // its answer.
        assertEquals("[uname -s, uname -s, show ssl-proxy version, show wlan version,"
            + " show krusty | include Complex, show mwam | include Complex, show webvpn version,"
            + " show privilege]", ios._sent.toString());

        assertSame(Platform.LINUX, Platform.discover(new Scripted("uname -s", "Linux")));
        assertSame(Platform.SOLARIS, Platform.discover(new Scripted("uname -s", "SunOS")));
        assertSame(Platform.IOS_MWAM, Platform.discover(new Scripted("show mwam | include Complex",
            "Complex Number 1")));
        assertSame(Platform.NAM2, Platform.discover(new Scripted("show version",
            "NAM application image version: 2.1(1)")));
        // With an empty table every probe is refused, so discovery falls back to UNKNOWN.
        assertSame(Platform.UNKNOWN, Platform.discover(new Scripted()));
    }

    @Test
    public void platformsAreFoundByNameInAnyCase() {
        assertSame(Platform.CATOS, Platform.getPlatform("CatOS"));
        assertSame(Platform.IOS_WEBVPN, Platform.getPlatform("ios-webvpn"));
        // An unknown name gives UNKNOWN rather than null.
        assertSame(Platform.UNKNOWN, Platform.getPlatform("vms"));
        assertEquals("IOS WLSM", Platform.IOS_WLSM.toString());
    }

    @Test
    public void namOutputLosesItsEscapeSequencesAlsoWhenSplit() throws Exception {
        StreamFilterIf filter = new NAMPlatform("test")._filter;
        assertEquals("ab", filter.filter("a\u001b[Kb"));
        // The escape sequence here is cut off at the end of the input. The filter holds it back
        // and drops its rest at the start of the next call, so one filter object carries state
        // between calls.
        assertEquals("x", filter.filter("x\u001b[7"));
        assertEquals("y", filter.filter("8Dy"));
        // a sequence not in the table ends at its final byte
        assertEquals("cd", filter.filter("c\u001b[2Jd"));
    }
}
