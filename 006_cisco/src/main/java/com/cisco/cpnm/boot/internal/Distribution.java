/*
 * Holds one distribution's metadata, read from a version file by a streaming XML parser, and
 * writes that metadata back out in the same element layout. As a handler, startElement records
 * which child element is current, and elementData stores that element's text in the matching
 * field. A PACKAGE element creates a Package, appends it to the list and pushes it as the parser's
 * handler. The closing DISTRIBUTION tag pops this handler. The container supplies the filesystem
 * URL and receives every change to the latest-package tally kept here.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.DistInfo;
import com.cisco.cpnm.boot.internal.util.VersionNumber;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class Distribution
    implements Handler, VersionXml, DistInfo, BootDebug
{

    private VersionFile container;

    private String id;
    private String name;
    private String description;
    private String whatsNew = null;

    private Date date;
    /**
     * One static formatter is shared by every instance and used both to parse DATE text and to
     * print it, so a date read in is written back in the same pattern.
     */
    private static SimpleDateFormat format
        = new SimpleDateFormat();

    private VersionNumber jreVer;
    private int majVer;

    /**
     * Stored as read from COUNT and written back unchanged; it is not recomputed from the packages
     * list.
     */
    private int count;

    private List packages;

    /**
     * Net number of latest markings: raised or lowered by updateNumLatest, and positive means
     * isContributing is true.
     */
    private int numLatest;

    Distribution(VersionFile container) {
        this.container = container;
        packages = new ArrayList();
    }

    URL getFilesystem() {
        return container.getFilesystem();
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public String getSource() {
        return getFilesystem().toString();
    }

    public Date getBuildDate() {
        return date;
    }

    private boolean local = false;
    public boolean isLocal() {
        return local;
    }
    public void setLocal(boolean v) {
        local = v;
    }

    List getPackages() {
        return packages;
    }

    public int getMajorVersion() {
        return majVer;
    }

    boolean isContributing() {
        return numLatest > 0;
    }

    void updateNumLatest(boolean isLatest) {
        if (isLatest)
            numLatest++;
        else
            numLatest--;
        // The container's own tally moves in step, one call per change here.
        container.updateNumLatest(isLatest);
    }

    public String toString() {
        return name;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Implementation of the Parser's handler interface
    //
    //////////////////////////////////////////////////////////////////////

    public void startDocument(Parser parser)
        throws ParseException
    {
        // This handler treats document start and end as errors; it expects only element events.
        throw new ParseException(parser,
                                 "Unexpected start-of-document");
    }

    private boolean waitingOnIgnoredData = false;
  
    private CharString currElem;

    public CharString startElement(Parser parser, CharString element)
        throws ParseException
    {
        // Cleared first so text inside an unrecognised element is not stored in the field of the
        // element seen before it; such elements return null.
        currElem = null;
        String sElem = element.toString();
        if (element.equals(ID)) {
            currElem = ID;
        } else if (element.equals(NAME)) {
            currElem = NAME;
        } else if (element.equals(DESCRIPTION)) {
            currElem = DESCRIPTION;
        } else if (element.equals(WHATS_NEW)) {
            // Data will come in through ignored data
            waitingOnIgnoredData = true;
        } else if (element.equals(DATE)) {
            currElem = DATE;
        } else if (element.equals(MINIMUM_JRE)) {
            currElem = MINIMUM_JRE;
        } else if (element.equals(MAJOR_VERSION)) {
            currElem = MAJOR_VERSION;
        } else if (element.equals(COUNT)) {
            currElem = COUNT;
        } else if (element.equals(PACKAGE)) {
            currElem = PACKAGE;
            Package pkg = new Package(this);
            packages.add(pkg);
            // Following parser events go to the new Package handler rather than to this object.
            parser.pushHandler(pkg);
        }

        return (CharString)currElem;

    }

    public void elementData(Parser parser, CharString data)
        throws ParseException
    {
        // Identity comparison works because currElem is only ever assigned these same constant
        // objects or null.
        if (currElem == ID) {
            id = data.toString();
        } else if (currElem == NAME) {
            name = data.toString();
        } else if (currElem == DESCRIPTION) {
            description = data.toString();
        } else if (currElem == COUNT) {
            count = data.toInt();
        } else if (currElem == DATE) {
            try {
                date = format.parse(data.toString());
            } catch (java.text.ParseException ex) {
                // Unparseable date text leaves date null, and outputPrologue then writes an empty
                // DATE element.
                date = null;
            }
        } else if (currElem == MINIMUM_JRE) {
            jreVer = new VersionNumber(data.toString());
        } else if (currElem == MAJOR_VERSION) {
            majVer = data.toInt();
        }
    }

    public void ignoredData(Parser parser, CharString data)
        throws ParseException
    {
        // Only the first ignored data after a WHATS_NEW start is kept; the flag is cleared, so
        // later ignored data is dropped until another WHATS_NEW begins.
        if (waitingOnIgnoredData) {
            waitingOnIgnoredData = false;
            whatsNew = data.toString();
        }
    }

    public void endElement(Parser parser, CharString element)
        throws ParseException
    {
        // Ends of nested elements are ignored; only the closing DISTRIBUTION hands control back to
        // the previous handler.
        if (element.equals(DISTRIBUTION)) {
            parser.popHandler();
        }
    }

    public void endDocument(Parser parser)
        throws ParseException
    {
        throw new ParseException(parser,
                                 "Unexpected end-of-document");
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Output code
    //
    //////////////////////////////////////////////////////////////////////

    public void outputVersionFile(PrintWriter out) {
        // Order matters for the output: the opening tag and fields, then each package in the order
        // parsing added it, then the closing tag.
        outputPrologue(out);
        Iterator it = packages.iterator();
        while (it.hasNext()) {
            Package pkg = (Package)it.next();
            pkg.outputVersionFile(out);
        }
        outputEpilogue(out);
    }

    private void outputPrologue(PrintWriter out) {
        // The distribution tag is indented one space and its children two, so nesting shows in the
        // written file.
        out.print(" <");
        out.print(DISTRIBUTION);
        out.println(">");

        // ID and WHATS_NEW are optional and omitted when null; the other elements are always
        // written, and a null String or object prints as the text null.
        if (id != null) {
            out.print("  <");
            out.print(ID);
            out.print(">");
            out.print(id);
            out.print("</");
            out.print(ID);
            out.println(">");
        }

        out.print("  <");
        out.print(NAME);
        out.print(">");
        out.print(name);
        out.print("</");
        out.print(NAME);
        out.println(">");

        out.print("  <");
        out.print(MINIMUM_JRE);
        out.print(">");
        // Written through the VersionNumber's toString.
        out.print(jreVer);
        out.print("</");
        out.print(MINIMUM_JRE);
        out.println(">");

        out.print("  <");
        out.print(MAJOR_VERSION);
        out.print(">");
        out.print(majVer);
        out.print("</");
        out.print(MAJOR_VERSION);
        out.println(">");

        out.print("  <");
        out.print(DESCRIPTION);
        out.print(">");
        out.print(description);
        out.print("</");
        out.print(DESCRIPTION);
        out.println(">");

        out.print("  <");
        out.print(DATE);
        out.print(">");
        // A null date gives an empty element instead of calling the formatter.
        out.print(date == null ? "" : format.format(date));
        out.print("</");
        out.print(DATE);
        out.println(">");

        out.print("  <");
        out.print(COUNT);
        out.print(">");
        out.print(count);
        out.print("</");
        out.print(COUNT);
        out.println(">");

        if (whatsNew != null) {
            out.print("  <");
            out.print(WHATS_NEW);
            out.print(">");
            out.print(whatsNew);
            out.print("</");
            out.print(WHATS_NEW);
            out.println(">");
        }
    }

    private void outputEpilogue(PrintWriter out) {
        // Closes the tag opened in outputPrologue, after every package has been written.
        out.print(" </");
        out.print(DISTRIBUTION);
        out.println(">");
    }

}
