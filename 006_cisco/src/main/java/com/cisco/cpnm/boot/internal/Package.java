/*
 * Holds one package entry read from a version XML document and can write it back out. While it is
 * the parser's current handler, startElement records which child element is open, elementData
 * stores that element's text into the matching field, and the dependency, properties and archive
 * elements push their own handler objects, which take the events until they pop themselves. The
 * closing package tag pops this handler. generateVersionFile goes the other way: an inner
 * XMLSupport writes the package fields, the dependency and properties blocks, and then each
 * archive in the order it was parsed. numLatest is a running count that updateNumLatest keeps in
 * step with the container's own count.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.util.VersionNumber;
import com.cisco.cpnm.boot.internal.util.Versionable;
import com.cisco.cpnm.boot.internal.util.XMLSupport;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Package class to handle Package information
 * contained with a VersionFile object.
 *
 */
class Package extends Versionable implements Handler,VersionXml
{
    /**
     * Owning container. getFilesystem and updateNumLatest delegate to it, and updateNumLatest
     * casts it to VersionFile.
     */
    private ContainerFile container;
    private String id;
    private String name;
    private String description;
    private String catalogUrl;
    private boolean visible = true;
    /**
     * Non-null means the package is installer-only. The parsed text is kept as it is and returned
     * by installerOnly().
     */
    private String  installerOnly = null;
    /**
     * Filled from the ignored-data event that follows a whats-in start tag, not from elementData.
     */
    private String  whatsIn = null;
    private String  credits = null;
    private String  packageUrl = null;
    private int     size;
    private long    installEstimate = 0;
    private String  date;
    private int     count;
    /**
     * Archive objects in document order, one for each archive element, so regenerated files keep
     * that order.
     */
    private List    archives;
    private Dependency dependency  = null;
    private PackageProperties properties = null;
    /**
     * Net count that goes up or down by one on each updateNumLatest call. isContributing treats
     * any value above zero as contributing.
     */
    private int    numLatest;  // maintained by updateNumLatest()
    /**
     * One of the element constants set by startElement, or null. elementData compares it by
     * identity against those same constants.
     */
    private CharString currElem;
    private String  externalVersion = null;

    private boolean     local=false;              // package is a local pkg.
    /**
     * Set by a whats-in start tag and cleared by the next ignoredData call, so only that one block
     * is captured.
     */
    private boolean     waitingOnIgnoredData=false;
    
    Package(ContainerFile container)
    {
        this.container = container;
        // The list is created here so getArchives, isContributing and generation never see null,
        // even when no archive elements are parsed.
        archives = new ArrayList();
    }

    ContainerFile getContainer() { return container; }
    /**
     * Depends on the container passed to the constructor being non-null.
     */
    public URL   getFilesystem() { return container.getFilesystem(); }

    public String getID() { return id; }
    public String getPackageUrl() { return packageUrl ; }
    public String getName() { return name ; }
    public VersionNumber getVersion() { return version; }
    /**
     * version is inherited from Versionable and stays null until a version element is parsed, so
     * calling this earlier throws NullPointerException.
     */
    public String getVersionString() { return version.toString(); }
    public String getExternalVersion() { return externalVersion; }
    public String getDescription() { return description ; }
    public String getCatalogUrl() { return catalogUrl; }
    public long   getInstallEstimate() { return installEstimate; }
    /**
     * Only checks whether an installer-only element was parsed. Its text, even "false", makes no
     * difference.
     */
    public boolean isInstallerOnly() 
    {
        if (installerOnly != null)
            return true;
        return false;
    }
    public String installerOnly() { return installerOnly; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public String getWhatsIn() { return whatsIn; }
    public String getCredits() { return credits; }

    /**
     * Returns null rather than an empty map when no properties element was seen. Otherwise it
     * returns the map held by PackageProperties, not a copy.
     */
    public HashMap getProperties() { 
        HashMap value = null;
        if (properties != null)
            value = properties.getProperties();
        return value;
    }

    /**
     * Null when there are no properties or the key is absent. Values are cast to String.
     */
    public String  getProperty(String key) {
        HashMap props = getProperties();
        String value = null;
        if ( props != null )
            value = (String )props.get(key);
        return value;
    }

    public Set  getPropertyKeys() {
        HashMap props = getProperties();
        Set keySet = null;
        if ( props != null )
            keySet = props.keySet();
        return keySet;
    }

    public Collection  getPropertyValues() {
        HashMap props = getProperties();
        Collection values = null;
        if ( props != null )
            values = props.values();
        return values;
    }


    /**
     * Joins id and version with a dash. For example, id "core" with a version that prints as "2.1"
     * gives "core-2.1", and a missing id gives "null-2.1".
     */
    public String   getPackageDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(id).append("-").append(version);
        return sb.toString();
    }

    public boolean isLocal() { return local; }
    public void setLocal(boolean v) { local = v; }

    public Dependency getDependency() { return dependency; }

    List getArchives() { return archives; }

    /**
     * True if any archive is currently latest (numLatest above zero), or if any archive declares a
     * classpath or javapath. With no archives and numLatest at zero it returns false.
     */
    boolean isContributing()
    {
        if (numLatest>0) return true;
        Iterator it = archives.iterator();
        while (it.hasNext()) {
            Archive archive = (Archive)it.next();
            if (archive.getClasspath() != null)
                return true;
            if (archive.getJavapath() != null)
                return true;
        }
        return false;
    }

    /**
     * Updates this package's count and then the container's aggregate, so the two counts move
     * together on every call.
     */
    void updateNumLatest(boolean isLatest)
    {
        if (isLatest)
            numLatest++;
        else
            numLatest--;
        ((VersionFile)container).updateNumLatest(isLatest);
    }

    /**
     * This handler is only ever pushed in the middle of a document, so a document-start event
     * reaching it is reported as a parse error.
     */
    public void startDocument(Parser parser)
        throws ParseException
    {
        throw new ParseException(parser, "Unexpected start-of-document");
    }

    /**
     * Maps the opening tag to an element constant. It returns that constant, or null for whats-in
     * and for unknown elements.
     */
    public CharString startElement(Parser parser, CharString element)
        throws ParseException
    {
        // Reset first so that text inside an unrecognised element is not stored into whatever
        // field the previous element set.
        currElem = null;
        element.toString(); 
        if ( element.equals(ID))  
            currElem = ID;
        else
            if ( element.equals(NAME))  
                currElem = NAME;
            else
                if ( element.equals(DESCRIPTION))  
                    currElem = DESCRIPTION;
                else
                    if ( element.equals(CATALOG_URL))
                        currElem = CATALOG_URL;
                    else
                        if ( element.equals(WHATS_IN))
                            waitingOnIgnoredData = true;
                        else
                            if ( element.equals(DATE))
                                currElem = DATE;
                            else
                                if ( element.equals(COUNT))
                                    currElem = COUNT;
                                else
                                    if ( element.equals(VERSION)) 
                                        currElem = VERSION;
                                    else
                                        if ( element.equals(EXTERNAL_VERSION)) 
                                            currElem = EXTERNAL_VERSION;
                                        else
                                            if ( element.equals(SIZE))
                                                currElem = SIZE;
                                            else
                                                if ( element.equals(INSTALLED_SIZE))
                                                    currElem = INSTALLED_SIZE;
                                                else
                                                    if ( element.equals(VISIBLE)) 
                                                        currElem = VISIBLE;
                                                    else
                                                        if ( element.equals(INSTALLER_ONLY)) 
                                                            currElem = INSTALLER_ONLY;
                                                        else
                                                            if (element.equals(PACKAGE_URL))
                                                                currElem = PACKAGE_URL;
                                                            else
                                                                if ( element.equals(DEPENDENCY)) 
                                                                    {
                                                                        // A repeated dependency element reuses the existing
                                                                        // Dependency object instead of replacing it, and the
                                                                        // pushed handler receives the events until it pops
                                                                        // itself.
                                                                        currElem = DEPENDENCY;
                                                                        if (dependency == null)
                                                                            dependency = new Dependency(this);
                                                                        parser.pushHandler(dependency);
                                                                    }
                                                                else
                                                                    if ( element.equals(PROPERTIES)) 
                                                                        {
                                                                            currElem = PROPERTIES;
                                                                            // As with dependency, a second properties element
                                                                            // adds to the same PackageProperties object.
                                                                            if (properties == null)
                                                                                properties = new PackageProperties(this);
                                                                            parser.pushHandler(properties);
                                                                        }
                                                                    else
                                                                        if ( element.equals(ARCHIVE)) 
                                                                            {
                                                                                currElem = ARCHIVE;
                                                                                // Each archive element creates a new Archive,
                                                                                // appended before it is pushed, so list order
                                                                                // matches document order.
                                                                                Archive archive = new Archive(this);
                                                                                archives.add(archive);
                                                                                parser.pushHandler(archive);
                                                                            }
        return currElem;
    }

    public void elementData(Parser parser, CharString data)
        throws ParseException
    {
        // Logs every text event only when the debug level is above 8.
        if (BootDebug.getDebug() > 8) 
            BootDebug.logln("    Package elementData() --> "+currElem+" = "+data);
        data.toString();
        
        // The checks below rely on currElem identity. Count and size are parsed with toInt,
        // installed size with toLong, and version becomes a new VersionNumber. Visible goes
        // through Boolean, so any text other than "true" in any case sets it to false. Text
        // arriving while currElem is null is dropped.
        if ( currElem == ID )
            id = data.toString();
        else
            if ( currElem == NAME )
                name = data.toString();
            else
                if ( currElem == DESCRIPTION )
                    description = data.toString();
                else
                    if ( currElem == CATALOG_URL )
                        catalogUrl = data.toString();
                    else
                        if ( currElem == COUNT )
                            count = data.toInt();
                        else
                            if ( currElem == VERSION )
                                version = new VersionNumber(data.toString());
                            else
                                if ( currElem == EXTERNAL_VERSION )
                                    externalVersion = data.toString();
                                else
                                    if ( currElem == SIZE )
                                        size = data.toInt();
                                    else
                                        if ( currElem == INSTALLED_SIZE)
                                            installEstimate = data.toLong();
                                        else
                                            if ( currElem == VISIBLE )
                                                visible = (new Boolean(data.toString())).booleanValue();
                                            else
                                                if ( currElem == INSTALLER_ONLY )
                                                    installerOnly = data.toString();
                                                else
                                                    if ( currElem == PACKAGE_URL)
                                                        packageUrl = data.toString();
                                                    else
                                                        if ( currElem == DATE)
                                                        date = data.toString();
    }
    

    public void ignoredData(Parser parser, CharString data)
        throws ParseException
    {
        // Only the first ignored-data block after a whats-in start is kept. Ignored data at any
        // other time is discarded.
        if ( waitingOnIgnoredData )
        {
            waitingOnIgnoredData = false;
            whatsIn = data.toString();
		}
    }
		
    public void endElement(Parser parser, CharString element)
        throws ParseException
    {
        // Only the package closing tag pops this handler. Other end tags need no action because
        // the next startElement resets currElem.
        if ( element.equals(PACKAGE))
           parser.popHandler();
    }

    public void endDocument(Parser parser)
        throws ParseException
        {
            // As with start-of-document, reaching the end of the document while this handler is
            // active is treated as malformed input.
            throw new ParseException(parser, "Unexpected end-of-document");
        }

    /**
     * Appends this package's XML to out, leaving any existing text in out unchanged.
     */
    public void generateVersionFile(StringBuffer out)
    {
        PackageXMLSupport support = new PackageXMLSupport(out);
        support.generateVersionFile();
    }
    
    /**
     * Inner class that reads the enclosing package's fields directly, so it always writes their
     * current values.
     */
    private class PackageXMLSupport extends XMLSupport
    {
        public PackageXMLSupport(StringBuffer out)
        {
            super(out);
        }

        /**
         * The prologue writes the package tag and its fields, archives are written one indent
         * level deeper, and the epilogue closes the package tag.
         */
        public void generateVersionFile()
        {
            generatePrologue(out);
            increment();
            Iterator it = archives.iterator();
            while (it.hasNext()) {
                Archive archive = (Archive)it.next();
                archive.generateVersionFile(out);
            }
            decrement();
            generateEpilogue(out);
        }

        private void generatePrologue(StringBuffer out)
        {
            // The id tag is written only when id is set, and before the level is raised. Credits
            // and whatsIn are also left out when null. The dependency block sits between the
            // catalog URL and the description, and the properties block comes last.
            genStartTag(PACKAGE);
            if (id != null) 
                genTag(ID, id);
            increment();
            genTag(VERSION, version);
            genTag(EXTERNAL_VERSION, externalVersion);
            genTag(NAME, name);
            genTag(CATALOG_URL, catalogUrl); 
            if (dependency != null)
                dependency.generateVersionFile(out);
            genTag(DESCRIPTION, description);
            genTag(DATE, date);
            genTag(COUNT, count);
            genTag(VISIBLE, visible);
            genTag(PACKAGE_URL, packageUrl);
            genTag(INSTALLER_ONLY, installerOnly);
            if (credits != null)
                genTag(CREDITS, credits);
            if (whatsIn != null)
                genTag(WHATS_IN, whatsIn);
            genTag(SIZE, size);
            // installEstimate is boxed before being passed to genTag.
            genTag(INSTALLED_SIZE, Long.valueOf(installEstimate));
            if (properties != null)
                properties.generateVersionFile(out);
            decrement();
        }
        private void generateEpilogue(StringBuffer out)
        {
            genEndTag(PACKAGE);
        }
    }
    
    /**
     * Debug text only. It leaves out version, visibility, sizes and the installer-only flag.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Package(id(");
        sb.append(id);
        sb.append("), name(");
        sb.append(name);
        sb.append("), description(");
        sb.append(description);
        sb.append("), catalogUrl(");
        sb.append(catalogUrl);
        sb.append("), date(");
        sb.append(date);
        sb.append("), count(");
        sb.append(count);
        sb.append("), archives(");
        sb.append(archives);
        sb.append("), dependency(");
        sb.append(dependency);
        sb.append("), properties(");
        sb.append(properties);
        sb.append("))");
        return sb.toString();
    }
}
