/*
 * Parses a VersionFile from its own stream, with the VersionFile itself acting as the parser's
 * handler, then passes it to the integration queue without waiting. Parse failures are stored on
 * the VersionFile rather than thrown, so the next stage receives every file.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.jobq.JobHandler;
import com.cisco.cpnm.boot.internal.jobq.JobQueue;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This handler reads a catalog and/or version file into memory
 * 
 */
class VersionReadHandler implements JobHandler {

    private JobQueue verIntgQ;

    VersionReadHandler(JobQueue verIntgQ) {
        this.verIntgQ = verIntgQ;
    }

    /*
     * Parses the version file and hands it on to the integration queue.
     */
    public void process(Object data, boolean waitForCompletion) {
        VersionFile verFile = (VersionFile) data;
        // No charset is given, so InputStreamReader decodes with the platform default charset.
        Reader reader = new InputStreamReader(verFile.getStream());

        Parser parser = new Parser();

        try {
            parser.setSource(reader);
            parser.pushHandler(verFile);
            parser.startParsing();
        }
        catch (Exception e) {
            verFile.setParseException(e);
            BootDebug.printStackTrace(e);
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException e) {
                BootDebug.printStackTrace(e);
            }
        }

        // Runs after the reader is closed, even if parsing failed; the queue's consumer must check
        // the recorded parse exception.
        verIntgQ.submit(verFile, false);
    }
}
