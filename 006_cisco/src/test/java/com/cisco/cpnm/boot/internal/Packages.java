/*
 * Helpers for the tests that make package contents. compile builds classes from source with the
 * system Java compiler. pfj writes an sgz archive in the layout the boot reads as a pfj. pfj finds
 * two UTF-8 constant pool entries in a class, the class's own name and java/lang/Object, and moves
 * them into coded tables. It also cuts the last 8 bytes out as a method. The rest of the class is
 * stored in an element named "0".
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootedApp;
import com.cisco.cpnm.boot.internal.compression.codec.HuffmanEncoder_0th_Order;
import com.cisco.cpnm.boot.internal.compression.codec.StartStepStopEncoder;
import com.cisco.cpnm.boot.internal.compression.codec.Util;
import com.cisco.nm.tools.sgz.v2x.Hasher;
import com.cisco.nm.tools.sgz.v2x.Tools;
import com.cisco.nm.util.sgz.SgzEntry;
import com.cisco.nm.util.sgz.SgzFile;
import com.cisco.nm.util.sgz.SgzOutputFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Test helpers that make package contents: classes compiled from source, and a pfj archive
 * coded with the codec's own encoders.
 */
class Packages {

    /**
     * Compiles "package p; public class C ..." sources into dir, against the boot's classes.
     */
    static void compile(File dir, String... sources) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add("-d");
        args.add(dir.getPath());
        args.add("-cp");
        // The classpath is where BootedApp was loaded from, so sources can implement BootedApp or
        // extend InstallAssistant.
        args.add(new File(BootedApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        for (String source : sources) {
            // For example, "package app; public class Plain { }" gives package app and class
            // Plain, written to src/app/Plain.java.
            String pkg = source.replaceAll("(?s)package (\\S+);.*", "$1");
            String cls = source.replaceAll("(?s).*? class (\\w+).*", "$1");
            args.add(Tools.write(new File(dir, "src/" + pkg + "/" + cls + ".java"), source).getPath());
        }
        // run returns 0 on success; with null streams, its messages go to the standard streams.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new Exception("compile failed");
        }
    }

    /**
     * Writes a pfj archive holding the class named name ("a/B"): the UTF-8 constants of its own
     * name and of java/lang/Object, and its last 8 bytes as a method, are cut out into the tables.
     */
    static void pfj(File file, String name, byte[] cls) throws Exception {
        byte[][] consts = { utf8(name), utf8("java/lang/Object") };
        // Each end is the offset just past a constant's bytes. Both constants must be in the
        // class, or indexOf returns -1 and the offsets are wrong.
        int[] ends = { indexOf(cls, consts[0]) + consts[0].length, indexOf(cls, consts[1]) + consts[1].length };
        int first = ends[0] < ends[1] ? 0 : 1;
        // order lists the two constants by their position in the class, the earlier one first.
        int[] order = { first, 1 - first };
        int methodEnd = cls.length;
        int methodLength = 8;

        // The first delta is absolute and the second relative to it. For example, ends of 20 and
        // 45 give deltas of 20 and 25.
        byte[][] deltas = { Util.toByteArray(ends[order[0]]), Util.toByteArray(ends[order[1]] - ends[order[0]]) };
        HuffmanEncoder_0th_Order deltaCoder = new HuffmanEncoder_0th_Order(deltas);
        byte[][] lengths = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // The two big-endian length bytes of each constant.
            lengths[i] = new byte[] { consts[i][1], consts[i][2] };
        }
        HuffmanEncoder_0th_Order lengthCoder = new HuffmanEncoder_0th_Order(lengths);
        byte[] codedLengths = lengthCoder.getHuffmanTable().encode(lengthCoder.normalize(lengths));
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        out.write(deltaCoder.tableToByteArray());
        out.writeInt(2);
        out.write(lengthCoder.tableToByteArray());
        out.writeInt(codedLengths.length);
        out.write(codedLengths);
        for (int i = 0; i < 2; i++) {
            // The constant text without its three header bytes, in consts order rather than
            // position order.
            out.write(consts[i], 3, consts[i].length - 3);
        }

        ByteArrayOutputStream indexes = new ByteArrayOutputStream();
        new DataOutputStream(indexes).writeShort(order[0]);
        new DataOutputStream(indexes).writeShort(order[1]);

        // the class without what was cut out, behind the counts of cut-out constants and methods
        ByteArrayOutputStream coded = new ByteArrayOutputStream();
        out = new DataOutputStream(coded);
        out.writeInt(2);
        out.writeInt(1);
        int at = 0;
        for (int i = 0; i < 2; i++) {
            int end = ends[order[i]];
            // Copies the bytes up to each constant's start, which is its end minus the whole
            // constant length, header included, and then skips the constant.
            out.write(cls, at, end - consts[order[i]].length - at);
            at = end;
        }
        // The tail stops before the last 8 bytes, which go into $5Methods.
        out.write(cls, at, methodEnd - methodLength - at);

        // One encoder codes both the method length and the method position.
        StartStepStopEncoder sss = new StartStepStopEncoder(5, 2, 0x11);
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // GZIP-compressed sgz whose entries are hashed with Hasher.digest; the $0 to $5 prefixes
        // set the entry order.
        SgzOutputFile sof = new SgzOutputFile(archive, SgzFile.GZIP, data -> Hasher.digest(data));
        sof.addEntry(new SgzEntry("$0Encoding_Table", table.toByteArray()));
        sof.addEntry(new SgzEntry("$1UTF_Deltas", deltaCoder.getHuffmanTable().encode(deltaCoder.normalize(deltas))));
        sof.addEntry(new SgzEntry("$2UTF_Indexes", indexes.toByteArray()));
        sof.addEntry(new SgzEntry("$3Method_Lengths", sss.encode(new int[] { methodLength })));
        sof.addEntry(new SgzEntry("$4Method_Positions", sss.encode(new int[] { methodEnd })));
        sof.addEntry(new SgzEntry("$5Methods", java.util.Arrays.copyOfRange(cls, methodEnd - methodLength, methodEnd)));
        // the element's name is the index of the constant that holds the class name
        sof.addEntry(new SgzEntry("0", coded.toByteArray()));
        sof.close();
        Tools.write(file, archive.toByteArray());
    }

    private static byte[] utf8(String s) {
        byte[] b = s.getBytes();
        // Constant pool UTF-8 form: tag 1, then a two-byte big-endian length, then the bytes. For
        // example, "app/Plain" becomes 1, 0, 9, then 9 bytes.
        byte[] c = new byte[b.length + 3];
        c[0] = 1;
        c[1] = (byte) (b.length >> 8);
        c[2] = (byte) b.length;
        System.arraycopy(b, 0, c, 3, b.length);
        return c;
    }

    private static int indexOf(byte[] data, byte[] part) {
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset.
        return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)
            .indexOf(new String(part, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
