/*
 * Tests Env through SmallEnv, whose public static fields act as variables; a name_DESCR and a
 * name_ALIAS string give a variable its description and alias. The tests cover the generated
 * launch page, the usage text, the values listing, command-line and file arguments, properties,
 * and what is left over when a name or value is rejected.
 */
package com.cisco.nm.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * my_flag has no _DESCR field, so it is left out of the usage text but still appears in
 * printValues with a null alias and description.
 */
class SmallEnv extends Env {
    public static int port = 23;
    public static String port_DESCR = "port number";
    public static String port_ALIAS = "p";
    public static boolean trace = false;
    public static String trace_DESCR = "trace";
    public static String host = "localhost";
    public static String host_DESCR = "device";
    public static boolean my_flag = false;

    public SmallEnv() {
    }
}

public class EnvTest {
    SmallEnv _env = new SmallEnv();

    /**
     * The fields are static and load changes them, so each test starts from the same values.
     */
    @Before
    public void reset() {
        SmallEnv.port = 23;
        SmallEnv.trace = false;
        SmallEnv.host = "localhost";
        SmallEnv.my_flag = false;
    }

    @Test
    public void launchPageUsageAndValues() throws Exception {
        String page = Out.of(() -> EnvGen.main(new String[] {"com.cisco.nm.util.SmallEnv"}));
        assertTrue(page, page.contains("envDefault['port'] = \"23\""));
        assertTrue(page, page.contains("<INPUT name='host' value=\"localhost\" size='60'"));
        assertTrue(page, page.contains("<INPUT name='trace' type='CHECKBOX' onchange"));

        SmallEnv.host = "a-rather-long-host-name";
        // only described variables; a String value is cut to its column's width
        assertEquals("int     port  = 23;    // -p port number\n"
                     + "boolean trace = false; //    trace\n"
                     + "String  host  = \"a-... //    device\n", _env.getUsage());

        String values = Out.of(() -> _env.printValues());
        assertTrue(values, values.contains("port: value=23 alias=\"p\" descr=\"port number\"\n"));
        assertTrue(values, values.contains("my_flag: value=false alias=\"null\" descr=\"null\"\n"));
    }

    @Test
    public void argumentForms() throws Exception {
        String f = Out.file("-SmallEnv.port=9 extra # -port=1\n");
        // "-host" takes the next argument as its value, without the quotes. For trace, "+" sets,
        // "-" clears and a bare name toggles, ending at true. "-my-flag" maps the dash to '_'.
        // "-p" is the alias of port. The @ file is read in place: its qualified "-SmallEnv.port=9"
        // overrides the earlier 7, "extra" is passed on, and "#" drops the rest of its line.
        // Everything after "--" is passed on as it is.
        String[] rest = _env.load(new String[] {"plain", "-host", "\"h 1\"", "-trace+", "-trace-",
            "-trace", "-my-flag=true", "-p=7", "@" + f, "--", "-x"});
        assertEquals(Arrays.asList("plain", "extra", "-x"), Arrays.asList(rest));
        assertEquals("h 1", SmallEnv.host);
        assertTrue(SmallEnv.trace);
        assertTrue(SmallEnv.my_flag);
        assertEquals(9, SmallEnv.port);

        // a resource's qualified key overrides the plain one; an empty value toggles
        _env.load("small.properties");
        assertEquals(4, SmallEnv.port);
        assertFalse(SmallEnv.trace);

        // an empty String value takes nothing from the next variable
        java.util.Properties p = new java.util.Properties();
        p.setProperty("host", "");
        p.setProperty("my_flag", "true");
        _env.load(p);
        assertEquals("", SmallEnv.host);
        assertTrue(SmallEnv.my_flag);
    }

    @Test
    public void unknownNamesAndBadValues() throws Exception {
        try {
            // set rejects an unknown name with an exception instead of ignoring it.
            _env.set("nosuch", "1");
            fail();
        } catch (Exception e) {
            assertEquals("no such envvar \"nosuch\"", e.getMessage());
        }
        // Unknown names, names qualified with another class and values that do not parse are all
        // returned unconsumed, and port keeps 23.
        String[] rest = _env.load(new String[] {"-nosuch=1", "-OtherEnv.port=5", "-port=abc"});
        assertEquals(Arrays.asList("-nosuch=1", "-OtherEnv.port=5", "-port=abc"), Arrays.asList(rest));
        assertEquals(23, SmallEnv.port);
        // A name that needs a value but comes last makes load return null.
        assertNull(_env.load(new String[] {"-host"}));
    }
}
