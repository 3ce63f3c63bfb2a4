/*
 * Reads a catalog.xml stream with the xmllite Parser and handles its top level. Each PACKAGE
 * element creates a Package tied to this catalog, appends it to the list in document order and
 * pushes it on the parser's handler stack, so that the package's nested content goes to it. load
 * decodes the stream as UTF-8 and records any failure instead of throwing. loadCatalogFile opens
 * the URL, loads the catalog and sets its filesystem.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a catalog.xml file on disk.
 *
 */

class CatalogFile extends ContainerFile implements Handler, VersionXml,
        DiscoveryPackage {

    /**
     * Consumed by a single load, which closes it through its reader in every case.
     */
    private InputStream catalogStream;

    /**
     * Null after a clean parse; because load never throws, callers must check this.
     */
    private Exception parseException;

    private List packages;

    private CharString currElem;

    CatalogFile( InputStream stream ) {
        catalogStream = stream;
        packages = new LinkedList();
    }

    /**
     * The filesystem field is inherited from ContainerFile.
     */
    CatalogFile( URL filesystem, InputStream stream ) {
        this( stream );
        this.filesystem = filesystem;
    }

    List getPackages() {
        return packages;
    }

    void setParseException( Exception e ) {
        parseException = e;
    }

    Exception getParseException() {
        return parseException;
    }

    //----------------------------------------------------------------

    public void startDocument( Parser parser ) throws ParseException {

    }

    /**
     * Returns null for any element other than CATALOG_FILE and PACKAGE.
     */
    public CharString startElement( Parser parser, CharString element ) throws ParseException {

        currElem = null;
        element.toString();

        if ( element.equals( VersionXml.CATALOG_FILE ) ) {
            currElem = VersionXml.CATALOG_FILE;
        } else if ( element.equals( VersionXml.PACKAGE ) ) {
            currElem = VersionXml.PACKAGE;
            Package pkg = new Package( this );
            packages.add( pkg );
            // Later parser events go to pkg while it is on top of the handler stack.
            parser.pushHandler( pkg );

        }

        return currElem;
    }

    public void elementData( Parser parser, CharString data ) throws ParseException {
        // Element text is only logged, and only above debug level 8.
        if ( BootDebug.getDebug() > 8 ) {
            BootDebug.logln( "VersionFile elementData() --> " + currElem + " = " + data );
        }
    }

    public void ignoredData( Parser parser, CharString data ) throws ParseException {
        if ( BootDebug.getDebug() > 0 ) {
            BootDebug.logln( "CatalogFile : Unexpected ignored data:" + data );
        }
    }

    public void endElement( Parser parser, CharString element ) throws ParseException {
    }

    public void endDocument( Parser parser ) throws ParseException {
    }

    /**
     * Load a Catalog File from a URL.
     *
     * @param filesystem - a catalog file URL.
     * @return a filled out CatalogFile
     * @throws BootException
     */

    public static CatalogFile loadCatalogFile( URL filesystem ) throws BootException {
        InputStream discoveryStream = null;
        try {
            discoveryStream = filesystem.openStream();
        } catch ( Exception ex ) {
            // Any failure to open becomes a BootException with the CONNECTION_FAILURE and
            // FILE_NOT_FOUND codes and the original exception as cause.
            throw new BootException( BootException.CONNECTION_FAILURE, BootException.FILE_NOT_FOUND, ex );
        }
        CatalogFile cf = new CatalogFile( discoveryStream );
        // Parse errors do not propagate here; check getParseException on the result.
        cf.load();
        cf.setFilesystem( filesystem );
        return cf;
    }

    /**
     * parse the stream and fill out the CatalogFile.
     */

    public void load() {
        Reader source = null;
        try {

            source = new InputStreamReader( catalogStream, "UTF-8" );
            Parser parser = new Parser();
            parser.setSource( source );
            parser.pushHandler( this );
            parser.startParsing();

        } catch ( Exception e ) {
            // Encoding, parse and I/O errors all land here and are kept rather than rethrown.
            setParseException( e );
            BootDebug.printStackTrace( e );
        } finally {
            try {
                if ( source != null ) {
                    source.close();
                }
            } catch ( IOException ioe ) {
                BootDebug.printStackTrace( ioe );
            }
        }
    }

    /**
     * With no error and no packages this yields CatalogFile(parseException(null), packages([])).
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append( "CatalogFile" );
        sb.append( "(" );

        sb.append( "parseException" );
        sb.append( "(" );
        sb.append( parseException );
        sb.append( ")" );
        sb.append( ", " );

        sb.append( "packages" );
        sb.append( "(" );
        sb.append( packages );
        sb.append( ")" );

        sb.append( ")" );

        return sb.toString();
    }

};
