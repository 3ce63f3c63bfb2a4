/*
 * Tests XMLResourceBundle in two ways. First, main's printout, captured by swapping System.out for
 * a buffer, must start with its key/value total. Second, successive loads of xrbtest into one
 * bundle must merge, with a later locale's file overriding keys and keys it lacks staying.
 */
package com.cisco.cpnm.i18n;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class XMLResourceBundleTest {
    @Test
    public void loads() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            XMLResourceBundle.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().startsWith("Total key/value pairs: with time:"));

        // the locale's file when there is one, else the plain one; each load adds
        XMLResourceBundle rb = new XMLResourceBundle();
        rb.loadResourceBundle("xrbtest", Locale.GERMAN);
        assertEquals("yes", rb.getString("yes"));
        rb.loadResourceBundle("xrbtest", Locale.FRENCH);
        assertEquals("oui", rb.getString("yes"));
        assertEquals("no", rb.getString("no"));
        // After both loads, yes and no are the only keys.
        assertEquals(2, Collections.list(rb.getKeys()).size());
    }
}
