/*
 * Tests the table parsers of Scope on short device listings held in the fixture strings. It covers
 * a fixed-width table under a dashed line, a table with a one-line header, and blocks of "key:
 * value" lines. The mains of Scope, Parser and Substringer are checked on captured output, with
 * their input passed through temporary files.
 */
package com.cisco.nm.lib.scope;

import static org.junit.Assert.*;

import com.cisco.nm.util.Out;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.junit.Test;

public class ScopeTest {
    /**
     * The header spans two lines ("Vlan" over "Id"), and the dashed line sets each column's width.
     * The blank line ends the table, so the Fa0/3 line is never a row.
     */
    static final String FIXED = "Time source is NTP, 10:00:00 UTC\n"
        + "Port      Name               Vlan\n"
        + "                             Id\n"
        + "--------- ------------------ ----\n"
        + "Fa0/1     uplink to core     1\n"
        + "Fa0/2                        20\n"
        + "\n"
        + "Fa0/3     after the table    1\n";
    static final String SIMPLE = "\nInterface       IP-Address  OK? Method Status\n"
        + "Fa0/0           10.0.0.1    YES manual up\n"
        + "Se0/0           unassigned  YES unset  administratively down\n";
    static final String SERIALIZED = "Device ID: sw1\nPlatform: cisco 2950\n\n"
        + "Device ID: sw2\nPlatform: cisco 2811\n";

    static BufferedReader rdr(String s) {
        return new BufferedReader(new StringReader(s));
    }

    @Test
    public void mains() throws Exception {
        String out = Out.of(() -> Scope.main(new String[] {
            "simple:" + Out.file(SIMPLE), "serialized:" + Out.file(SERIALIZED)}));
        // _Trace is a static flag, so it is set back to false here before the other tests in this
        // JVM parse.
        Scope._Trace = false;
        // The keys show how header text is turned into a key: it is lower-cased and each
        // non-alphanumeric character becomes '_', so "IP-Address" gives "ip_address" and "OK?"
        // gives "ok_". The columns are then padded to the widest cell.
        assertTrue(out, out.contains("interface ip_address ok_ method status               \n"
            + "--------- ---------- --- ------ ---------------------\n"
            + "Fa0/0     10.0.0.1   YES manual up                   \n"
            + "Se0/0     unassigned YES unset  administratively down\n"));
        assertTrue(out, out.contains("r = #0:  device_id=\"sw1\" platform=\"cisco 2950\"\n"));
        assertTrue(out, out.contains("device_id platform  \n"
            + "--------- ----------\n"
            + "sw1       cisco 2950\n"
            + "sw2       cisco 2811\n"));

        out = Out.of(() -> Parser.main(new String[] {
            "com.cisco.nm.lib.scope.FixedWidthTableWithSimpleHeaderParser:" + Out.file(SIMPLE)}));
        assertTrue(out, out.contains("\nok_=\"YES\"\nmethod=\"unset\"\nstatus=\"administratively down\"\n"
            + "row: #1:  interface=\"Se0/0\" ip_address=\"unassigned\""));

        out = Out.of(() -> Substringer.main(new String[] {"-- -  -"}));
        // Substringer prints one numbered pass per gap size, each span given as (start,end). Pass
        // 0 cuts after every single space, which gives (0,3) "-- ".
        assertTrue(out, out.startsWith("0: \"-- -  -\"\n   (0,3)          \"-- \"\n   (3,6)"));
        // Pass 2 cuts only at the double space, so "-- -  " stays one span, (0,6).
        assertTrue(out, out.contains("2: \"-- -  -\"\n   (0,6)          \"-- -  \"\n"));
    }

    @Test
    public void fixedWidth() throws Exception {
        Table t = Scope.parseFixedWidthTable(rdr(FIXED));
        assertEquals(2, t.length());
        assertEquals("vlan_id", t.getColumnHeader(2)._key);
        // Nine dashes plus the space that follows them give 10.
        assertEquals(10, t.getColumnHeader(0)._width);
        // "Name" has an empty second header line, so joining "name" and "" with '_' gives "name_".
        assertEquals("uplink to core", t.getRow(0).getElement("name_"));
        assertEquals("", t.getRow(1).getElement(1));
        assertEquals("20", t.getRow(1).getElement("vlan_id"));
        // Without a dashed line there is no table, and the parser returns null rather than an
        // empty table.
        assertNull(Scope.parseFixedWidthTable(rdr("no\nseparator line\n")));
    }

    @Test
    public void simpleHeader() throws Exception {
        // two spaces end a column, so "OK? Method Status" is one
        Table t = Scope.parseFixedWidthTableWithSimpleHeader(rdr(SIMPLE), 2);
        assertEquals(3, t.width());
        // "ok_" + "_" + "method" + "_" + "status": the single spaces inside the column become '_'
        // as well.
        assertEquals("ok__method_status", t.getColumnHeader(2)._key);
        assertEquals("YES unset  administratively down", t.getRow(1).getElement(2));
        // With a gap of 1 and the pattern matching the header line, the expected values show the
        // line after the match ("Fa0/0 ...") serving as header. That leaves one row.
        t = Scope.parseFixedWidthTableWithSimpleHeader(rdr(SIMPLE), 1, Pattern.compile("Interface.*"));
        assertEquals("fa0_0", t.getColumnHeader(0)._key);
        assertEquals(1, t.length());
    }

    @Test
    public void serialized() throws Exception {
        // The runs of blank lines at the start and before sw3 each count as one break between
        // blocks. "free text" has no "key: " part, so it joins sw2's row under the generated key
        // "_2" and adds a third column.
        Table t = Scope.parseSerializedTable(rdr("\n" + SERIALIZED + "free text\n\n\nDevice ID: sw3\n"));
        assertEquals(3, t.length());
        assertEquals(3, t.width());
        assertEquals("free text", t.getRow(1).getElement("_2"));
        assertEquals("sw3", t.getRow(2).getElement("device_id"));
        // Input with only blank lines gives an empty table, not null as the fixed-width parser
        // does.
        assertEquals(0, Scope.parseSerializedTable(rdr("\n")).length());
    }
}
