/*
 * Describes one component entry of an Archive. The parser fills its name, version, size and
 * marked-super list from version XML, and the inner support class writes the same fields back as a
 * COMPONENT element. It also holds the component's class bytes, whose load state moves from not
 * loaded to loaded or not found under the object's monitor, with notifyAll waking threads that
 * wait on the component. The latest flag is mirrored into the owning archive through
 * updateNumLatest. Equality uses the name and the very same version object, and hashing uses the
 * name alone.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.ccl.ClassData;
import com.cisco.cpnm.boot.internal.util.VersionNumber;
import com.cisco.cpnm.boot.internal.util.Versionable;
import com.cisco.cpnm.boot.internal.util.XMLSupport;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the information specific to a single component.
 */
class Component extends Versionable implements Handler,
                                               VersionXml,
                                               ClassData {

    /**
     * Load states for loadState; only setContents and setContentsNotFound move it away from
     * NOT_LOADED.
     */
    private static final byte NOT_LOADED = 0;

    private static final byte LOADED = 1;

    private static final byte NOT_FOUND = 2;

    private Archive container;

    // file name within the archive.
    private String name;

    /**
     * Set and read only through synchronized methods, like the contents.
     */
    private boolean isSigned;

    /**
     * Cleared by setContents once the bytes are in memory.
     */
    private boolean isStored = false;

    // size of the component
    private int size;

    /**
     * Stays null until the first MARKED_SUPER element arrives; the XML writer skips it while it is
     * null.
     */
    private ArrayList markedSuper;

    // is this component the latest version
    // among the containers.
    private boolean isLatest = false;

    // whether the contents of this component are loaded, not found or not
    // yet loaded
    private byte loadState = NOT_LOADED;

    /**
     * Null until setContents; read and written only in synchronized methods.
     */
    private byte[] contents;

    private CharString currElem;

    Component( Archive container ) {
        this.container = container;
    }

    String getName() {
        return name;
    }

    /**
     * Identifier of the component, its name.
     */
    public String getID() {
        return name;
    }

    public boolean isStored() {
        return isStored;
    }

    public void setStored( boolean v ) {
        isStored = v;
    }

    int getSize() {
        return size;
    }

    Archive getArchive() {
        return container;
    }

    boolean isLatest() {
        return isLatest;
    }

    void setLatest( boolean isLatest ) {
        // Only a real change reaches the container, so repeated calls with the same value notify
        // it once.
        if ( this.isLatest != isLatest ) {
            this.isLatest = isLatest;
            container.updateNumLatest( isLatest );
        }
    }

    ArrayList getMarkedSuper() {
        return markedSuper;
    }

    String getClassName() {
        return ClassFile.getClassName( name );
    }

    synchronized void setContents( byte[] contents ) {
        this.contents = contents;
        // Setting the state and calling notifyAll under the same lock lets woken waiters see both
        // the bytes and the new state.
        loadState = LOADED;
        isStored = false;
        notifyAll();
    }

    synchronized void setContentsNotFound() {
        // component was overtaken by another
        if ( ! isLatest ) {
            return;
        }

        this.loadState = NOT_FOUND;
        notifyAll();
    }

    synchronized boolean isContentsLoaded() {
        return loadState == LOADED;
    }

    synchronized boolean isContentsNotFound() {
        return loadState == NOT_FOUND;
    }

    /**
     * Get Class definition.
     */
    public synchronized byte[] getContents() {
        return contents;
    }

    synchronized void setSigned( boolean isSigned ) {
        this.isSigned = isSigned;
    }

    public synchronized boolean isSigned() {
        return isSigned;
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * Check of this component is a version of a given component with a newwer
     * version than the latter.
     */
    boolean isNewerThan( Component comp ) {
        // Requires the same name and a compareTo result of exactly 1.
        return name.equals( comp.name ) && version.compareTo( comp.version ) == 1;
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * Checks if two components have the same name and the same version object.
     */
    public boolean equals( final Object object ) {
        if ( object == null ) return false;
        Component comp;
        try {
            // A non-Component argument fails the cast and yields false.
            comp = ( Component ) object;
        } catch ( ClassCastException cce ) {
            return false;
        }

        if ( ! name.equals( comp.name ) ) return false;
        // Versions are compared by reference, so two components with equal but separate version
        // objects are not equal.
        if ( version != comp.version ) return false;

        return true;
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * Hash code based on the component name.
     */
    public int hashCode() {
        // Consistent with equals, since equal components always share a name.
        return name.hashCode();
    }

    ///////////////////////////////////////////////////////////////////

    public String toString() {
        return name;
    }

    //------------------------------------------------------------------------

    public void startDocument( Parser parser ) throws ParseException {
        throw new ParseException( parser, "Unexpected start-of-document" );
    }

    public CharString startElement( Parser parser, CharString element )
            throws ParseException {
        currElem = null;

        // Unrecognized tags leave currElem null, so elementData stores nothing for their text.
        if ( element.equals( NAME ) ) {
            currElem = NAME;
        } else if ( element.equals( VERSION ) ) {
            currElem = VERSION;
        } else if ( element.equals( SIZE ) ) {
            currElem = SIZE;
        } else if ( element.equals( MARKED_SUPER ) ) {
            currElem = MARKED_SUPER;
        }

        return currElem;
    }

    //------------------------------------------------------------------------

    public void elementData( Parser parser, CharString data ) throws ParseException {

        if ( BootDebug.getDebug() > 8 ) {
            BootDebug.logln( "  Component elementData() --> " + currElem + " = " + data );
        }

        if ( currElem == NAME ) {
            name = data.toString();
        } else if ( currElem == VERSION ) {
            // A repeated VERSION element replaces the earlier value.
            version = new VersionNumber( data.toString() );
        } else if ( currElem == SIZE ) {
            size = data.toInt();
        } else if ( currElem == MARKED_SUPER ) {
            if ( markedSuper == null ) {
                markedSuper = new ArrayList();
            }
            // Each MARKED_SUPER element appends one class name, keeping document order.
            markedSuper.add( data.toString() );
        }
    }

    //------------------------------------------------------------------------

    public void ignoredData( Parser parser, CharString data ) throws ParseException {
        if ( BootDebug.getDebug() > 0 ) {
            BootDebug.logln( "Component : Unexpected ignored data:" + data );
        }
    }

    //------------------------------------------------------------------------

    public void endElement( Parser parser, CharString element ) throws ParseException {
        // Popping on the closing COMPONENT tag returns control to the handler that pushed this
        // one.
        if ( element.equals( COMPONENT ) ) {
            parser.popHandler(); // Handler.Component
        }
    }

    //------------------------------------------------------------------------

    public void endDocument( Parser parser ) throws ParseException {
        // Reaching the document end while this handler is active means the COMPONENT element was
        // never closed.
        throw new ParseException( parser, "Unexpected end-of-document" );
    }

    //------------------------------------------------------------------------

    public void generateVersionFile( StringBuffer out ) {
        // Appends the XML to out rather than returning it.
        ComponentXMLSupport support = new ComponentXMLSupport( out );
        support.generateVersionFile();
    }

    private class ComponentXMLSupport extends XMLSupport {

        public ComponentXMLSupport( StringBuffer out ) {
            super( out );
        }

        public void generateVersionFile( ) {
            generatePrologue( out );
            generateEpilogue( out );
        }

        private void generatePrologue( StringBuffer out ) {
            genStartTag( COMPONENT );
            // Child tags are written one level deeper, and the indent is restored before the end
            // tag.
            increment();
            genTag( NAME, Component.this.name );
            genTag( VERSION, Component.this.version );
            genTag( SIZE, Component.this.size );
            if ( Component.this.markedSuper != null ) {
                Iterator it = Component.this.markedSuper.iterator();
                while ( it.hasNext() ) {
                    String superClass = ( String ) it.next();
                    genTag( MARKED_SUPER, superClass );
                }
            }
            decrement();
        }

        private void generateEpilogue( StringBuffer out ) {
            genEndTag( COMPONENT );
        }
    }
}
