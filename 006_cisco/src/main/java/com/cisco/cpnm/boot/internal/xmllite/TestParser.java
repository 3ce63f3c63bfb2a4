/*
 * Exercises Parser from the command line: main parses the file named by the first argument with a
 * TestParser as the only handler, and writes the echoed events to a text file beside it. Each
 * callback writes its event straight to the Writer as tags or text, with no line breaks, and any
 * IOException is printed while parsing goes on. Since startElement always returns a name, no
 * element is ignored.
 */
package com.cisco.cpnm.boot.internal.xmllite;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class TestParser implements Handler {

    public static void main(String args[]) {
        System.out.println("Test started...");

        Reader in = null;
        PrintWriter out = null;
        try {
            in = new FileReader(args[0]);
            // The name drops a trailing ".xml" and adds "-out.txt": "data.xml" becomes
            // "data-out.txt", while "data.txt" becomes "data.txt-out.txt".
            out = new PrintWriter(new BufferedWriter(new FileWriter(args[0].replaceFirst("\\.xml$", "") + "-out.txt")));
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
            System.exit(-1);
        }

        Parser parser = new Parser();
        parser.setSource(in);
        parser.pushHandler(new TestParser(out));

        try {
            parser.startParsing();
        } catch (Exception ex) {
            // Parse failures go into the output file rather than to the console, after whatever
            // output was written before them.
            ex.printStackTrace(out);
        }

        try {
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        out.close();
        System.out.println("\nTest ended.");
    }

    private Writer output;

    public TestParser(Writer output) {
        this.output = output;
    }

    @Override
    public void startDocument(Parser parser) {
        try {
            this.output.write("<!-- Document Start -->");
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public CharString startElement(Parser parser, CharString element) {
        try {
            this.output.write("<" + element + ">");
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }

        //dont ignore any elements
        return new CharString(element);
    }

    @Override
    public void elementData(Parser parser, CharString data) {
        try {
            this.output.write(data.toString());
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void ignoredData(Parser parser, CharString data) throws ParseException {
        // With startElement never returning null the parser has no ignored data to deliver, so
        // reaching this is reported as a parse error.
        throw new ParseException(parser, "Unexpected ignored data");
    }

    @Override
    public void endElement(Parser parser, CharString element) {
        try {
            this.output.write("</" + element + ">");
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void endDocument(Parser parser) {
        try {
            this.output.write("<!-- Document end -->");
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
