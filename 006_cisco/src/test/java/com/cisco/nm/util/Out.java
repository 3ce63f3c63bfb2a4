package com.cisco.nm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Test helpers: what a piece of code prints to System.out and through Log; input files.
 */
public class Out {
    public interface Body {
        void run() throws Exception;
    }

    public static String of(Body body) throws Exception {
        PrintStream out = System.out;
        PrintWriter log = Log._Out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(buf, true);
        System.setOut(ps);
        Log._Out = new PrintWriter(ps, true);
        try {
            body.run();
        } finally {
            System.setOut(out);
            Log._Out = log;
        }
        return buf.toString();
    }

    /**
     * A temporary file holding content; returns its path.
     */
    public static String file(String content) throws Exception {
        File f = File.createTempFile("test", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
        return f.getPath();
    }
}
