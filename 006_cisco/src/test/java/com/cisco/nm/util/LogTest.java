/*
 * Sets a Log format with every placeholder kind, sends Log._Out to a buffer, and puts back both
 * the format and the writer in finally. The printed line is then matched: a four-digit year,
 * milliseconds, relative seconds as five digits and three decimals, the caller's
 * package.class.method, "&lt;"/"&gt;" turned into angle brackets, and an unknown placeholder
 * printed as "<foo=null>".
 */
package com.cisco.nm.util;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class LogTest {
    @Test
    public void formats() throws Exception {
        String spec = "<date:yyyy> <millisecs> <relsecs> <package>.<class>.<method> &lt;<message>&gt; <foo>";
        String old = Log.getFormat();
        PrintWriter out = Log._Out;
        StringWriter sw = new StringWriter();
        Log.setFormat(spec);
        Log._Out = new PrintWriter(sw);
        try {
            assertEquals(spec, Log.getFormat());
            Log.println("hi");
        } finally {
            Log.setFormat(old);
            Log._Out = out;
        }
        String line = sw.toString();
        assertTrue(line, line.matches("\\d{4} \\d+ \\d{5}\\.\\d{3} "
            + "com\\.cisco\\.nm\\.util\\.LogTest\\.formats <hi> <foo=null>\\s*"));
    }
}
