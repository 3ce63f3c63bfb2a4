/*
 * Reads a version XML document into a list of Package objects, acting as a handler for a
 * lightweight XML parser. load pushes this object onto the parser. Each package element creates a
 * Package bound to this file, appends it and pushes it as the handler, so that element's contents
 * go to the Package. Static loaders feed load from a signed sgz stream, from the discovery archive
 * at a filesystem URL, or from a plain XML file; parse failures are stored rather than thrown.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

class VersionFile extends ContainerFile implements Handler, VersionXml, DiscoveryPackage {

    private InstallContext context;
    private Exception parseException;
    /**
     * Package objects in document order, filled while parsing.
     */
    private List packages;
    /**
     * Net count of updateNumLatest(true) calls minus updateNumLatest(false) calls, starting at 0.
     */
    private int numLatest;
    private CharString currElem;

    VersionFile(InputStream stream) {
        this.stream = stream;
        packages = new LinkedList();
    }

    VersionFile(URL filesystem, InputStream stream) {
        this(stream);
        this.filesystem = filesystem;
    }

    List getPackages() {
        return packages;
    }

    public Package getFirstPackage() {
        Package pkg = null;

        // Returns null when parsing produced no package elements.
        if (packages.size() > 0) {
            pkg = (Package)packages.get(0);
        }

        return pkg;
    }

    boolean isContributing() {
        // True only while the count is positive, so equal numbers of true and false calls leave
        // the file not contributing.
        return (numLatest > 0);
    }

    void updateNumLatest(boolean isLatest) {
        if (isLatest) {
            ++numLatest;
        } else {
            --numLatest;
        }
    }

    void setParseException(Exception e) {
        this.parseException = e;
    }

    Exception getParseException() {
        return parseException;
    }

    public void startDocument(Parser parser) throws ParseException {}

    public CharString startElement(Parser parser, CharString element) throws ParseException {
        // Reset on each element, so an unrecognized element returns null and debug output doesn't
        // show the previous name.
        currElem = null;
        element.toString();
        if (element.equals(VersionXml.VERSION_FILE)) {
            currElem = VERSION_FILE;
        } else if (element.equals(PACKAGE)) {
            currElem = VersionXml.PACKAGE;
            Package pkg = new Package(this);
            packages.add(pkg);
            parser.pushHandler(pkg);
        }

        return currElem;
    }

    public void elementData(Parser parser, CharString data) throws ParseException {
        if (BootDebug.getDebug() > 8) {
            BootDebug.logln("VersionFile elementData() --> " +
                            currElem + " = " +
                            data);
        }
    }

    public void ignoredData(Parser parser, CharString data) throws ParseException {
        if (BootDebug.getDebug() > 0)
            BootDebug.logln("VersionFile : Unexpected ignored data:" + data);
    }

    public void endElement(Parser parser, CharString element) throws ParseException {
    }

    public void endDocument(Parser parser) throws ParseException {}

    /**
     * Opens cna_disc.sgz relative to the given URL and returns null if it can't be opened; the
     * filesystem is set only after a successful load.
     */
    public static VersionFile loadVersionFile(URL filesystem) {
        VersionFile vf = null;
        InputStream discoveryStream;

        try {
            URL discoveryFile = new URL(filesystem, "cna_disc.sgz");
            discoveryStream = discoveryFile.openStream();
        } catch (IOException ioe) {
            return null;
        }

        vf = loadVersionFile(discoveryStream);
        if (vf != null) {
            vf.setFilesystem(filesystem);
        }

        return vf;
    }

    /**
     * Parses every archive element whose name ends in version.xml; if several match, the last one
     * parsed is returned. Unsigned elements are accepted and only a signature ERROR rejects the
     * file, while any exception returns null.
     */
    public static VersionFile loadVersionFile(InputStream is) {

        VersionFile version = null;

        SgzReader sgz = null;
        InputStream input = null;

        try {
            sgz = new SgzReader(is);

            for(;;) {
            	String filename = sgz.getNextElement();
                if (filename == null) break;

                // element hashes are checked in archive order
                int status = sgz.getElementStatus();

                // The status is read above for every element, not just version.xml, because the
                // verifier takes expected hashes one after another from the signature data;
                // skipping one would pair later elements with the wrong hash.
                if (filename.endsWith("version.xml")) {
                    if (status == SignatureStatus.ERROR) {
                        BootDebug.logln("VersionFile : signature verification failed for " + filename);
                        return null;
                    }
                    byte [] data = sgz.getElementData();
                    input = new ByteArrayInputStream(data);
                    version = new VersionFile(input);
                    version.load(input);
                }
            }
            return version;
        } catch (Exception ex) {
            BootDebug.printStackTrace(ex);
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                // When the SgzReader was never built, the raw stream is closed directly; otherwise
                // only the reader is closed.
                if (sgz != null) {
                    sgz.close();
                } else {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (IOException ioe) {
                BootDebug.printStackTrace(ioe);
            }
        }
    }

    /**
     * Parses a plain, unsigned XML file. It returns null if the file can't be opened; parser
     * errors don't cause null, because load records them in the returned object.
     */
    public static VersionFile loadVersionFile(File vFile) {
        VersionFile version = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(vFile);
            version = new VersionFile(input);
            version.load(input);
            input.close();
         } catch (Exception ex) {
            BootDebug.printStackTrace(ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Parser errors are caught and kept through setParseException, so callers must check
     * getParseException; the reader, which uses the platform default charset, is closed either
     * way.
     */
    public void load(InputStream input) {
        Reader source = new InputStreamReader(input);
        Parser parser = new Parser();
        try {
            parser.setSource(source);
            parser.pushHandler(this);
            parser.startParsing();
        } catch (Exception e) {
            setParseException(e);
            BootDebug.printStackTrace(e);
        }

        try {
            source.close();
        } catch (IOException ioe) {
            BootDebug.printStackTrace(ioe);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("VersionFile(parseException(");
        sb.append(parseException);
        sb.append("), packages(");
        sb.append(packages);
        sb.append("))");
        return sb.toString();
    }
}
