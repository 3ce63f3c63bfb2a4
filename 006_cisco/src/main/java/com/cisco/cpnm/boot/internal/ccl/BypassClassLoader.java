/*
 * A secure class loader that tries the system loader first, then a fixed map of supplied classes,
 * and finally class bytes provided by a subclass. Each subclass-defined class gets one of two
 * protection domains, depending on whether its ClassData reports it as signed. Resources come only
 * from the subclass stream, exposed as URLs under a subclass-chosen protocol.
 */
package com.cisco.cpnm.boot.internal.ccl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.AllPermission;
import java.security.Permission;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public abstract class BypassClassLoader extends SecureClassLoader {

    /**
     * This map holds any classes that have been
     * mapped to parent (typically system) classes.
     */
    private Map mParentClasses;
    /**
     * Signed classes share this loader's own domain; unsigned ones get the same code source with
     * reduced permissions.
     */
    private ProtectionDomain mSignedPD;
    private ProtectionDomain mUnsignedPD;        
        
    /**
     * Keys are class names, so if two classes in the array share a name, the later one wins.
     */
    public BypassClassLoader(Class[] parentClasses) {
        mParentClasses = new HashMap(parentClasses.length);        
        for (int i=0; i < parentClasses.length; i++) {
            mParentClasses.put(parentClasses[i].getName(), parentClasses[i]);
        }      
        initProtectionDomains();
    }
    
    /**
     * Copies each permission of the loader's domain except AllPermission, so unsigned code keeps
     * the specific grants but not blanket access.
     */
    private void initProtectionDomains() {
        mSignedPD = getClass().getProtectionDomain();
        //unsigned: all permissions except AllPermission
        Permissions permissions = new Permissions();
        Enumeration e = mSignedPD.getPermissions().elements();
        while(e.hasMoreElements()) {
            Permission p = (Permission)e.nextElement();
            if(p instanceof AllPermission) continue;
            permissions.add(p);
        }               
        mUnsignedPD = new ProtectionDomain(
                mSignedPD.getCodeSource(), permissions);                
    }
    
    /**
     * Because the system class lookup comes before the map, a mapped class is returned only when
     * the system loader cannot find that name.
     */
    public synchronized Class loadClass(String name, boolean resolve) 
                                    throws ClassNotFoundException {        
        Class c = findLoadedClass(name);
        if (c != null) return c;
        
        try {
            c = findSystemClass(name);
            if (c != null) return c;
        }
        catch (ClassNotFoundException ex) {
            // ignore
        }
                
        Object o = mParentClasses.get(name);
        if (o != null) {
            return (Class)o;
        }

        c = findClass(name);
        // Resolution is applied only to newly defined classes; classes found by the earlier steps
        // are returned as they are.
        if (resolve) {
            resolveClass(c);
        }
        return c;
    }
       
    /**
     * A null ClassData means the subclass has no such class, and it becomes
     * ClassNotFoundException.
     */
    protected synchronized Class findClass(String name) throws ClassNotFoundException {
        ClassData classData = getClassData(name);
        if (classData == null) throw new ClassNotFoundException(name);
        byte[] bytecode = classData.getContents();
        Class c = defineClass(name, bytecode, 0, bytecode.length, 
                classData.isSigned() ? mSignedPD : mUnsignedPD);
        return c;
    }
    
    private URLStreamHandler urlStreamHandler;
    
    /**
     * The handler is created lazily and reused. The stream is opened only to test that the
     * resource exists, then closed. The URL has a null host, port -1 and the name as its file.
     */
    public URL getResource(String name) {  
        if (urlStreamHandler == null) {
            urlStreamHandler = new BypassUrlStreamHandler(this);
        }
        InputStream probe = getStream(name);
        if (probe == null) return null;
        try {
            probe.close();
        }
        catch (IOException ioe) {
            // ignore
        }
        // A malformed URL is swallowed, so the method returns null just as it does for a missing
        // resource.
        URL url = null;
        try {
            url = new URL(getUrlProtocol(), null, -1, name, urlStreamHandler);
        }
        catch (MalformedURLException mue) {
            // ignore
        }
        return url;
    }
    
    /**
     * Serves the subclass stream directly, with no parent or system lookup.
     */
    public InputStream getResourceAsStream(String name) {
        return getStream(name);
    }
    
    //to be implemented by actual classloader
    
    protected abstract ClassData getClassData(String name);
        
    /**
     * Must return null when the name is absent, since both resource methods treat null as not
     * found.
     */
    protected abstract InputStream getStream(String name);
    
    protected abstract String getUrlProtocol();

    
}
