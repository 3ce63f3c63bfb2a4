/*
 * Runs the main methods of the codec classes and of the XML test parser, and checks their output.
 * For each codec class, Out.of captures the standard output of its main. Each check compares
 * chosen lines with each other or with a fixed expected value. The parser test writes a small
 * version.xml and checks what TestParser writes next to it.
 */
package com.cisco.cpnm.boot.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.cpnm.boot.internal.compression.codec.BWT_MTF_Encoder;
import com.cisco.cpnm.boot.internal.compression.codec.BurrowsWheelerTransformer;
import com.cisco.cpnm.boot.internal.compression.codec.ByteSubstring;
import com.cisco.cpnm.boot.internal.compression.codec.MoveToFront;
import com.cisco.cpnm.boot.internal.compression.codec.StartStepStopEncoder;
import com.cisco.cpnm.boot.internal.compression.codec.Util;
import com.cisco.cpnm.boot.internal.xmllite.TestParser;
import com.cisco.nm.tools.sgz.v2x.Tools;
import com.cisco.nm.util.Out;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The test mains of the codec and of the XML parser.
 */
public class MainsTest {

    @Test
    public void codecMainsDecodeWhatTheyEncoded() throws Exception {
        String mtf = Out.of(() -> MoveToFront.main(new String[0]));
        assertEquals(line(mtf, 1), line(mtf, 5));
        String bwt = Out.of(() -> BurrowsWheelerTransformer.main(new String[0]));
        assertEquals(line(bwt, 1), line(bwt, 5));
        String both = Out.of(() -> BWT_MTF_Encoder.main(new String[0]));
        assertEquals(line(both, 1), line(both, 5));
        // suffixes in unsigned byte order: 0 comes first, 0xff last
        String suffixes = Out.of(() -> ByteSubstring.main(new String[0]));
        assertEquals("\t-1\t0\t7\t58\t1\t67\t1\t89\t0\t3\t-57", line(suffixes, 11));
        assertTrue(Out.of(() -> StartStepStopEncoder.main(new String[0])).endsWith("Decoded = , 0, 8, 40, 168\n"));
        // Only the start of Util's output is checked.
        assertTrue(Out.of(() -> Util.main(new String[0])).startsWith("unsignedLong((byte)-120) = 136\n@0 : 0\n"));
    }

    private static String line(String text, int n) {
        // n counts from 0. split drops trailing empty strings, so asking past the last non-empty
        // line throws.
        return text.split("\n")[n];
    }

    @Test
    public void testParserEchoesTheVersionFileItIsGiven() throws Exception {
        File dir = Tools.dir("parser");
        Tools.write(new File(dir, "version.xml"), "<?xml version=\"1.0\"?>\n<vf>\n  <package type=\"lib\">\n"
            + "    <id>app</id>\n    <dep/>\n  </package>\n</vf>\n");
        // TestParser is given the path of the input file and writes version-out.txt in the same
        // folder.
        TestParser.main(new String[] {new File(dir, "version.xml").getPath()});
        // The echo drops the XML declaration, the attributes and the whitespace. It writes the
        // empty <dep/> as an open and close pair, between start and end comments.
        assertEquals("<!-- Document Start --><vf><package><id>app</id><dep></dep></package></vf><!-- Document end -->",
                     new String(Files.readAllBytes(new File(dir, "version-out.txt").toPath())));
    }
}
