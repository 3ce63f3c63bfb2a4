/*
 * Class loader that looks up both class bytes and resource streams by name in the ComponentDb. The
 * given parent classes are handed to BypassClassLoader, and cms_comp is the URL protocol it
 * reports.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.ccl.BypassClassLoader;
import com.cisco.cpnm.boot.internal.ccl.ClassData;

import java.io.InputStream;

/**
 * Calls the method in component db to retrieve the class data.
 *
 */
class ComponentClassLoader extends BypassClassLoader {
    private ComponentDb compDb;

    ComponentClassLoader( Class[] parentClasses, ComponentDb compDb ) {
        super( parentClasses );
        this.compDb = compDb;
    }

    //========================================================================

    protected ClassData getClassData( String name ) {
        return compDb.getClassData( name );
    }

    protected InputStream getStream( String name ) {
        return compDb.getStream( name );
    }

    protected String getUrlProtocol() {
        return "cms_comp";
    }

}
