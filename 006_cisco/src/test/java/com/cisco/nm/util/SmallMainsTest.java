/*
 * Checks the small utilities of com.cisco.nm.util on captured output and direct calls. The
 * utilities are the mains of Helper, ParsedUrl, CredentialedHostname, FileArgScanner and IntSet,
 * range arithmetic in IntSet, and IPv4 subnet math. A last test checks that ProgressAggregator,
 * fed by four threads at once, prints one start, one exit and 100%.
 */
package com.cisco.nm.util;

import static org.junit.Assert.*;

import java.util.concurrent.CyclicBarrier;
import org.junit.Test;

public class SmallMainsTest {
    @Test
    public void mains() throws Exception {
        // "#" starts a comment that runs to the end of the line, even inside a word, so "d#e f"
        // yields just "d". Tabs and spaces both split arguments.
        String f = Out.file("-a=1\t-b #-c\n  d#e f\n");
        String out = Out.of(() -> {
            Helper.main(new String[] {"abc"});
            ParsedUrl.main(new String[] {"ftp://bob:pw@host1/dir/sub/f.txt", "disk:cfg.txt"});
            CredentialedHostname.main(new String[] {"jdoe:p%3Aw:en@router:2022/dir/f.cfg", "host"});
            FileArgScanner.main(new String[] {f});
            // Each argument updates the same set in turn. Adding 5 to 1-3 gives 1-3,5; adding 4
            // merges that into 1-5; "-2" removes 2, leaving 1,3-5.
            IntSet.main(new String[] {"1-3", "5", "4", "-2"});
        });
        assertEquals("\"abc\" --> 900150983cd24fb0d6963f7d28e17f72\n"
            + "ftp://bob:pw@host1/dir/sub/f.txt --> protocol=\"ftp\" username=\"bob\" password=\"pw\""
            + " server=\"host1\" path=\"dir/sub\" filename=\"f.txt\"\n"
            + "disk:cfg.txt --> protocol=\"disk\" username=null password=null server=null path=null"
            + " filename=\"cfg.txt\"\n"
            + "\"jdoe:p%3Aw:en@router:2022/dir/f.cfg\" --> jdoe:p%3Aw:en@router:2022/dir/f.cfg\n"
            + "\"host\" --> host\n"
            + "\"-a=1\"\n\"-b\"\n\"d\"\n"
            + "set = 1-3\nset = 1-3,5\nset = 1-5\nset = 1,3-5\n", out);

        CredentialedHostname chn = new CredentialedHostname("jdoe:p%3Aw:en@router:2022/dir/f.cfg");
        // The %3A in the password part is decoded to ':'.
        assertEquals("p:w", chn._loginpw);
        // The port in the text, 2022, wins over the default passed in.
        assertEquals(2022, chn.getPort(23));
        assertEquals("/dir/f.cfg", chn._filename);
        // equal objects that are no java.lang values are compared field by field
        assertTrue(Helper.areDeeplyEqual(new IPAddress("10.0.0.1"), new IPAddress("10.0.0.1")));
        assertFalse(Helper.areDeeplyEqual(new IPAddress("10.0.0.1"), new IPAddress("10.0.0.2")));
    }

    @Test
    public void intSetRanges() {
        IntSet set = new IntSet();
        // A reversed range such as "9-7" is accepted. Unlike the "-2" given to main, "-4" here is
        // the number -4, as the size of 10 below confirms (-4 plus 1 to 9).
        assertTrue(set.add("9-7, -4, 1-2"));
        assertEquals("-4,1-2,7-9", set.toString());
        // add returns false when the value is already present.
        assertFalse(set.add(8));
        assertTrue(set.add(3));
        set.add(5);
        set.add(4);
        set.add(6);
        // Adding 3 joins 1-2 to 4, and 6 then joins that run to 7-9.
        assertEquals("-4,1-9", set.toString());
        assertEquals(10, set.size());
        assertTrue(set.remove(5));
        assertEquals("-4 1-4 6-9", set.toString(" "));
        assertFalse(set.contains(5));
        assertFalse(set.remove(5));
        IntSet other = new IntSet();
        other.add("1-4,6-9,-4");
        assertTrue(set.equals(other));
        // The array is sorted (-4,1,2,3,4,6,7,8,9), so index 8 holds 9.
        assertEquals(9, set.toArray()[8]);
    }

    @Test
    public void ipv4() {
        IPAddress a = new IPAddress(" 192.168.10.77 ");
        Netmask m = new Netmask(Netmask.lengthToString(26));
        assertEquals("255.255.255.192", m.toString());
        assertEquals(26, m.getMaskLength());
        assertEquals("192.168.10.64", new AddressMask(a, m).getSubnet().toString());
        assertEquals("192.168.10.127", a.getBroadcastAddr(m).toString());
        assertEquals("192.168.10.126", a.getFinalHostAddress(m).toString());
        // The broadcast address counts as inside the subnet but not as a host address.
        assertTrue(IPAddress.verifyAddress(a, m, new IPAddress("192.168.10.127")));
        assertFalse(IPAddress.verifyHostAddress(a, m, new IPAddress("192.168.10.127")));
        assertTrue(IPAddress.containsNetwork(a, new Netmask("255.255.255.0"), a, m));
        assertTrue(new AddressMask(a, m).verifyNetwork(new AddressMask(a, new Netmask(Netmask.CLASS_B_MASK))));
        // The one bits of a netmask must be contiguous.
        assertFalse(Netmask.isLegalNetmask("255.0.255.0"));
        assertTrue(a.isPrivateAddr() && a.isValidHost(m));
        assertFalse(new IPAddress("192.168.10.64").isValidHost(m));
        try {
            new IPAddress("1.2.3.256");
            fail();
        } catch (NumberFormatException e) {
        }
    }

    /** Producer threads, as in ProgressAggregator.main, end at 100% with one start and exit. */
    @Test
    public void progressAggregatorFromThreads() throws Exception {
        // Many rounds, to give thread interleavings more chances to break the counts.
        for (int round = 0; round < 200; round++) {
            ProgressAggregator agg = new ProgressAggregator(new DefaultProgress());
            // The barrier makes all four children call start before any calls next.
            CyclicBarrier started = new CyclicBarrier(4);
            Thread[] threads = new Thread[4];
            for (int i = 0; i < threads.length; i++) {
                ProgressIf child = agg.createChildProgress("#" + i);
                // 10 + 20 + 30 + 40 steps make the aggregate total of 100.
                int steps = 10 * (i + 1);
                threads[i] = new Thread(() -> {
                    try {
                        child.init(steps);
                        child.start();
                        started.await();
                        for (int j = 0; j < steps; j++) {
                            child.next();
                        }
                        child.exit();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
            String out = Out.of(() -> {
                for (Thread t : threads) t.start();
                for (Thread t : threads) t.join();
            });
            // exit() is followed by a newline, so split leaves a trailing piece, and length - 1
            // counts each occurrence.
            assertEquals(out, 1, out.split("start\\(\\)").length - 1);
            assertEquals(out, 1, out.split("exit\\(\\)").length - 1);
            assertTrue(out, out.contains("Progress.init(100)"));
            assertTrue(out, out.matches("(?s).*next\\(\\) --> 100%\n[^\n]*exit\\(\\)\n"));
        }
    }
}
