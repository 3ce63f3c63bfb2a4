/*
 * Represents one archive of a package as read from a version file, and loads the bytes of its
 * components. As an xmllite Handler it fills its own fields from child elements, creates a
 * Component for each COMPONENT element and pushes it as the active handler, and pops itself at the
 * closing ARCHIVE tag. load runs once per instance and picks a source by the merging property and
 * the extension: separate files, an sgz or pfj archive read sequentially, or entries of a jar in
 * the local repository. Each latest component then gets its bytes and signed flag or is marked not
 * found. generateVersionFile writes the archive back as XML, listing only latest components.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.compression.decoder.Decoder1_7;
import com.cisco.cpnm.boot.internal.util.VersionNumber;
import com.cisco.cpnm.boot.internal.util.Versionable;
import com.cisco.cpnm.boot.internal.util.XMLSupport;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class Archive extends Versionable implements Handler, VersionXml
{
    /**
     * Owning package; the filesystem URL, package directory and locality are all delegated to it.
     */
    private Package container;
    private String name;
    private String extension;
    private int size;
    private String javapath = null;
    private String classpath = null;
    /**
     * Stays null until a COUNT element is parsed, so COUNT must come before any COMPONENT element
     * and before load or hasSavedComponents is called.
     */
    private List components;
    /**
     * Tag of the element being parsed, held as the very constant object so elementData can match
     * it by identity; null for tags this handler does not know, whose data is then ignored.
     */
    private CharString currElem;

    // Load support
    private static final byte NOT_LOADED    = 0;
    private static final byte LOADING       = 1;
    private static final byte LOADED        = 2;
    private byte loadState;

    /**
     * Number of components currently flagged latest, kept by updateNumLatest and written as COUNT
     * in the generated version file.
     */
    private int numLatest;
    private long loadTime = 0L;
    /**
     * Installed-size estimate parsed from INSTALLED_SIZE and reported by getInstalledSize.
     */
    private long installEstimate = 0L;

    Archive(Package container)
    {
        this.container = container;
        this.loadState = NOT_LOADED;
    }

    public URL getFilesystem()
    {
        return (container.getFilesystem());
    }

    public Package getPackage()
    {
        return container;
    }

    public Package getContainer()
    {
        return (container);
    }

    String getName()
    {
        return (name);
    }

    /**
     * The ID is the archive name without its extension.
     */
    public String getID()
    {
        return (name);
    }

    public String getClasspath()
    {
        return (classpath);
    }

    public String getJavapath()
    {
        return (javapath);
    }

    public long getInstalledSize()
    {
        return (installEstimate);
    }

    public String getPackageDir()
    {
        return (container.getPackageDir());
    }

    public boolean isLocal()
    {
        return (container.isLocal());
    }

    /**
     * True as soon as one component reports stored; within this class only the jar loading path
     * marks components stored.
     */
    public boolean hasSavedComponents()
    {
        Iterator iter = components.iterator();
        boolean hasSaved = false;
        while (iter.hasNext()) {
            Component comp = (Component) iter.next();
            if (comp.isStored()) {
                hasSaved = true;
                break;
            }
        }
        return (hasSaved);
    }

    /**
     * A null extension prints as name.null.
     */
    public String toString()
    {
        return (name + "." + extension);
    }

    List getComponents()
    {
        return (components);
    }

    /**
     * Called for each change of a component's latest flag; moves numLatest by one and forwards the
     * same change to the owning package so both counts move together.
     */
    void updateNumLatest(boolean isLatest)
    {
        if (isLatest) {
            numLatest++;
        } else {
            numLatest--;
        }
        container.updateNumLatest(isLatest);
    }

    /**
     * Loads at most once per instance: the first caller sets LOADING under the monitor and does
     * the work outside it, and any later or concurrent caller returns at once without waiting for
     * the contents.
     */
    void load()
    {
        BootDebug.getDebug();
        synchronized (this) {
            if (loadState != NOT_LOADED) {
                return;
            }
            loadState = LOADING;
        }

        loadArchive();

        // The launcher status is updated only when a BootstrapApplet instance exists, and only
        // after the contents have been read.
        BootstrapApplet bsa = BootstrapApplet.getInstance();
        if (bsa != null) {
            bsa.updateLauncherStatus("Loading " + getPackageDir() + "...");
        }

        synchronized (this) {
            loadState = LOADED;
        }
    }

    /**
     * Merging absent or "false" selects the local jar; otherwise the extension decides: null or
     * empty reads each component as a separate file, sgz and pfj go through their sequential
     * readers, and any other extension is only logged, leaving the components without contents.
     */
    private void loadArchive()
    {
        String mergeMode = BootProperties.getProperty("merging");
        if (mergeMode != null  &&  !mergeMode.equals("false")) {
            if (extension == null  ||  extension.equals("")) {
                loadUnarchived();
            }
            else if (extension.equals("sgz")) {
                loadSgzArchive();
            }
            else if (extension.equals("pfj")) {
                loadPfjArchive();
            }
            else {
                BootDebug.logln("Unknown extension; ignoring " + name + '.' + extension);
            }
        }
        else {
            loadCNAArchive();
        }
    }

    /**
     * Fills the buffer until it is full, read returns no bytes, or EOFException is thrown; a short
     * stream is not an error and leaves the tail zero. Example: a 10000-byte buffer fed 4096, 4096
     * and 1808 bytes is full after three reads, while a stream ending at 6000 leaves the last 4000
     * bytes zero.
     */
    private void getContents(InputStream stream, byte[] inputBuff)
        throws IOException
    {
        int dst = 0;
        while (dst < inputBuff.length) {
            int n;
            try {
                n = stream.read(inputBuff, dst, inputBuff.length-dst);
                if (n > 0) {
                    dst += n;
                } else {
                    break;
                }
            } catch (EOFException eof) {
                break;
            }
        }
    }

    /**
     * Reads each latest component from its own file, found by component name relative to the
     * package filesystem URL, into a buffer of the component's declared size; a file that fails to
     * open or read marks only that component not found.
     */
    private void loadUnarchived()
    {
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            Component comp = (Component) iter.next();
            if (!comp.isLatest()) {
                continue;
            }
            
            InputStream compStream = null;
            try {
                URL compFile = new URL(getFilesystem(), comp.getName());
                compStream = compFile.openStream();
                byte[] contents = new byte[comp.getSize()];
                getContents(compStream, contents);
                // Components read as separate files are always flagged signed.
                comp.setSigned(true);
                comp.setContents(contents);
            } catch (MalformedURLException mue) {
                comp.setContentsNotFound();
                BootDebug.printStackTrace(mue);
            } catch (IOException ioe) {
                comp.setContentsNotFound();
                BootDebug.printStackTrace(ioe);
            } finally {
                try {
                    if (compStream != null)  {
                        compStream.close();
                    }
                } catch (IOException ioe) {
                    BootDebug.printStackTrace(ioe);
                }
            }
        }
    }

    /**
     * Opens the jar named by the archive property inside the repository directory and copies each
     * latest component's entry of the same name, marking it stored; a missing entry marks that
     * component not found, and an IOException marks every component still without contents not
     * found.
     */
    private void loadCNAArchive()
    {
        JarFile jar = null;
        byte buf[] = new byte[4096];
        try {
            String archiveName = BootProperties.getProperty("archive");
            String repository = BootProperties.getProperty("repository");
            File jarFile = new File(repository + System.getProperty("file.separator") + archiveName);
            jar = new JarFile(jarFile);
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                Component comp = (Component) iter.next();
                if (!comp.isLatest()) {
                    continue;
                }

                String compName = comp.getName();
                JarEntry entry = jar.getJarEntry(compName);
                if (entry != null) {
                    InputStream jis = jar.getInputStream(entry);
                    // The buffer size comes from the version file, not from the jar entry, so at
                    // most the declared size is read.
                    int size = comp.getSize();
                    byte contents[] = new byte[size];
                    getContents(jis, contents);
                    jis.close();

                    // Entries marked as signed carry this comment
                    String comment = entry.getComment();
                    if ( comment != null  && comment.equals("101") ) {
                        comp.setSigned(true);
                    } else {
                        comp.setSigned(false);
                    }

                    comp.setContents(contents);
                    comp.setStored(true);
                    // Skips the not-found marking below, which is reached only when the entry is
                    // missing.
                    continue;
                }
                comp.setContentsNotFound();
            }
        } catch (IOException ioe) {
            BootDebug.printStackTrace(ioe);
            markUnloadedNotFound();
        } finally {
            try {
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException ioe) {
                BootDebug.printStackTrace(ioe);
            }
        }
    }

    /**
     * Walks the archive once, in step with the component list: for each latest component it reads
     * elements forward until a name matches, skipping the rest, so archive order must follow list
     * order. Example: list A, B with archive A, X, B loads both; with archive B, A the B element
     * is passed over while seeking A, and B then meets the end and is marked not found.
     */
    private void loadSgzArchive()
    {
        int debug = BootDebug.getDebug();
        URL pkgFile;
        try {
            // The archive file is name.extension relative to the package filesystem URL; if that
            // URL cannot be built the method returns without touching any component.
            pkgFile = new URL(getFilesystem(), name + "." + extension);
        } catch (MalformedURLException mue) {
            BootDebug.printStackTrace(mue);
            return;
        }
        if (debug > 0) {
            BootDebug.logln("Loading archive: " + pkgFile);
        }

        InputStream pkgStream = null;
        SgzReader pkgReader = null;
        try {
            pkgStream = pkgFile.openStream();
            pkgReader = new SgzReader(pkgStream);
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                Component comp = (Component) iter.next();
                if (!comp.isLatest()) {
                    continue;
                }
                String nameInVerFile = comp.getName();
                while (true) {
                    String nameInPkgFile = pkgReader.getNextElement();
                    int status = pkgReader.getElementStatus();
                    if (nameInPkgFile == null) {
                        // There is no more data in this pkg file.
                        // This component was indicated as being in the Package
                        //   within the version file, but the Package itself does
                        //   not contain it.
                        markUnloadedNotFound();
                        // Returning here skips the DONE log line, but the finally block still
                        // closes the reader.
                        return;
                    }
                    // If we had compressed and sorted the archives by their ordering of presence in the version file,
                    //   we would not have to check every name in the archive.
                    if (nameInPkgFile.equals(nameInVerFile)) {
                        // The ordering of the file ensures that things line up, except when failure occurs
                        // If status says the file is not avaiable, just set the contents appropriately.
                        if (status == SignatureStatus.ERROR) {
                            comp.setContentsNotFound();
                            break;
                        }
                        // Only an INTACT status counts as signed; any other non-error status still
                        // loads the bytes, unsigned.
                        comp.setSigned(status == SignatureStatus.INTACT);
                        byte[] contents = pkgReader.getElementData();
                        comp.setContents(contents);
                        break;
                    }
                }
            }
        } catch (IOException ioe) {
            BootDebug.printStackTrace(ioe);
            markUnloadedNotFound();
        } finally {
            try {
                // The reader is closed first; the raw stream is closed directly only when the
                // reader was never built.
                if (pkgReader != null) {
                    pkgReader.close();
                } else if (pkgStream != null) {
                    pkgStream.close();
                }
            } catch (IOException ioe) {
                BootDebug.printStackTrace(ioe);
            }
        }
        if (debug > 0) {
            BootDebug.logln("Loading archive: DONE : " + pkgFile);
        }
    }

    /**
     * Same sequential name matching as loadSgzArchive, read through Decoder1_7; here the element
     * status is read only after a name matches.
     */
    private void loadPfjArchive()
    {
        int debug = BootDebug.getDebug();
        URL pkgFile;
        try {
            pkgFile = new URL(getFilesystem(), name + "." + extension);
        } catch (MalformedURLException mue) {
            BootDebug.printStackTrace(mue);
            return;
        }
        if (debug > 0) {
            BootDebug.logln("Loading archive: " + pkgFile);
        }

        InputStream pkgStream = null;
        Decoder1_7  pkgReader = null;
        try {
            pkgStream = pkgFile.openStream();
            pkgReader = new Decoder1_7(pkgStream);
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                Component comp = (Component) iter.next();
                if (!comp.isLatest()) {
                    continue;
                }
                String nameInVerFile = comp.getName();
                while (true) {
                    String nameInPkgFile = pkgReader.getNextElement();
                    if (nameInPkgFile == null) {
                        // There is no more data in this pkg file.
                        // This component was indicated as being in the Package
                        //   within the version file, but the Package itself does
                        //   not contain it.
                        markUnloadedNotFound();
                        return;
                    }
                    // If we had compressed and sorted the archives by their ordering of presence in the version file,
                    //   we would not have to check every name in the archive.
                    if (nameInPkgFile.equals(nameInVerFile)) {
                        // The ordering of the file ensures that things line up, except when failure occurs
                        // If status says the file is not avaiable, just set the contents appropriately.
                        int status = pkgReader.getElementStatus();
                        if (status == SignatureStatus.ERROR) {
                            comp.setContentsNotFound();
                            break;
                        }
                        comp.setSigned(status == SignatureStatus.INTACT);
                        byte[] contents = pkgReader.getElementData();
                        comp.setContents(contents);
                        break;
                    }
                }
            }
        } catch (IOException ioe) {
            BootDebug.printStackTrace(ioe);
            markUnloadedNotFound();
        } finally {
            try {
                if (pkgReader != null) {
                    pkgReader.close();
                } else if (pkgStream != null) {
                    pkgStream.close();
                }
            } catch (IOException ioe) {
                BootDebug.printStackTrace(ioe);
            }
        }
        if (debug > 0) {
            BootDebug.logln("Loading archive: DONE : " + pkgFile);
        }
    }

    // After a read error or the end of the archive, every component whose contents did not arrive
    // is marked not found, so that no one waits for it.
    private void markUnloadedNotFound()
    {
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            Component comp = (Component) iter.next();
            if (!comp.isContentsLoaded()) {
                comp.setContentsNotFound();
            }
        }
    }

    public void startDocument(Parser parser)
        throws ParseException
    {
        // Cause this handler to simply give up on these errors
        throw new ParseException(parser, "Unexpected start-of-document");
    }

    /**
     * Maps the tag to its constant and returns it, or null for unknown tags. A COMPONENT tag
     * creates a Component, appends it to components and pushes it as the active handler, so that
     * component's child elements are handled by it.
     */
    public CharString startElement(Parser parser, CharString element)
        throws ParseException
    {
        currElem = null;
        if (element.equals(NAME)) {
            currElem = NAME;
        } else if (element.equals(EXTENSION)) {
            currElem = EXTENSION;
        } else if (element.equals(VERSION)) {
            currElem = VERSION;
        } else if (element.equals(SIZE)) {
            currElem = SIZE;
        } else if (element.equals(INSTALLED_SIZE)) {
            currElem = INSTALLED_SIZE;
        } else if (element.equals(COUNT)) {
            currElem = COUNT;
        } else if (element.equals(JAVAPATH)) {
            currElem = JAVAPATH;
        } else if (element.equals(CLASSPATH)) {
            currElem = CLASSPATH;
        } else if (element.equals(COMPONENT)) {
            currElem = COMPONENT;
            Component comp = new Component(this);
            components.add(comp);
            parser.pushHandler(comp);
        }
        return (currElem);
    }

    public void elementData(Parser parser, CharString data)
        throws ParseException
    {
        if (BootDebug.getDebug() > 8) {
            BootDebug.logln("    Archive elementData() --> " + currElem + " = " + data);
        }
        if (currElem == NAME) {
            name = data.toString();
        } else if (currElem == EXTENSION) {
            extension = data.toString();
        } else if (currElem == VERSION) {
            // Sets the version field inherited from Versionable.
            version = new VersionNumber(data.toString());
        } else if (currElem == SIZE) {
            size = data.toInt();
        } else if (currElem == INSTALLED_SIZE) {
            installEstimate = data.toLong();
        } else if (currElem == COUNT) {
            // COUNT replaces the list with a new empty one sized by the count, so any components
            // added before it are dropped.
            components = new ArrayList(data.toInt());
        } else if (currElem == JAVAPATH) {
            javapath = data.toString();
        } else if (currElem == CLASSPATH) {
            classpath = data.toString();
        }
    }

    public void ignoredData(Parser parser, CharString data)
        throws ParseException
    {
        if (BootDebug.getDebug() > 0) {
            BootDebug.logln("Archive : Unexpected ignored data:" + data);
        }
    }

    public void endElement(Parser parser, CharString element)
        throws ParseException
    {
        // Only the closing ARCHIVE tag hands parsing back to the previous handler; closing tags of
        // this archive's own fields change nothing.
        if (element.equals(ARCHIVE)) {
            parser.popHandler();
        }
    }

    public void endDocument(Parser parser)
        throws ParseException
    {
        // Cause this handler to simply give up on these errors
        throw new ParseException(parser, "Unexpected end-of-document");
    }

    /**
     * Appends this archive as XML to out: a prologue with the fields and COUNT, then each latest
     * component's own XML one level deeper, then the closing ARCHIVE tag.
     */
    public void generateVersionFile(StringBuffer out)
    {
        ArchiveXMLSupport support = new ArchiveXMLSupport(out);
        support.generateVersionFile();
    }

    private class ArchiveXMLSupport extends XMLSupport
    {
        public ArchiveXMLSupport(StringBuffer out)
        {
            super(out);
        }

        public void generateVersionFile()
        {
            StringBuffer out = this.out;
            generatePrologue(out);
            increment();
            // A null list writes no components, matching the COUNT of 0 written in the prologue.
            if (components != null) {
                Iterator iter = components.iterator();
                while (iter.hasNext()) {
                    Component comp = (Component) iter.next();
                    if (!comp.isLatest()) {
                        continue;
                    }
                    comp.generateVersionFile(out);
                }
            }
            decrement();
            generateEpilogue(out);
        }

        private void generatePrologue(StringBuffer out)
        {
            genStartTag(ARCHIVE);
            increment();
            genTag(NAME, name);
            if (extension != null) {
                genTag(EXTENSION, extension);
            }
            if (version != null) {
                genTag(VERSION, version.toString());
            }
            // SIZE and INSTALLED_SIZE are always written, as parsed or zero, while extension,
            // version, javapath and classpath are written only when set.
            genTag(SIZE, size);
            genTag(INSTALLED_SIZE, Long.valueOf(installEstimate));
            if (javapath != null) {
                genTag(JAVAPATH, javapath);
            }
            if (classpath != null) {
                genTag(CLASSPATH, classpath);
            }     
            if (components == null) {
                genTag(COUNT, "0");
            } else {
                // COUNT comes from numLatest rather than the list size, so it matches the latest
                // components written afterwards only while updateNumLatest has seen every flag
                // change.
                genTag(COUNT, numLatest);
            }
            decrement();
        }

        private void generateEpilogue(StringBuffer out)
        {
            genEndTag(ARCHIVE);
        }
    }
}
