package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.ccl.BypassClassLoader;
import com.cisco.cpnm.boot.internal.ccl.ClassData;
import com.cisco.cpnm.boot.internal.ccl.DefaultClassData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A BypassClassLoader with an addClass function for initializing
 * the Class Loader with classes read from a file.
 */
class DiscoveryClassLoader extends BypassClassLoader {

  /**
   * Maps a class name to its ClassData. The first bytecode registered for a name is the one that
   * is kept.
   */
  private Map discoveryClasses; // <class name,ClassData> 

  /**
   * Constructor.
   * @param parentClasses an array of classes
   */
  DiscoveryClassLoader(Class[] parentClasses) {
    super(parentClasses);
    this.discoveryClasses = new HashMap();
  }

  /**
   * Add a class into the Class Loader, unless it is already present.
   * @param className  a classname
   * @param bytecode  bytecode
   * @param isSigned  true or false
   */
  // todo: synchronization may be unneccessary
  synchronized void addClass(String className, byte[] bytecode,
                             boolean isSigned) {
    // Adding a name that is already present is ignored, so an earlier definition is never replaced
    // by a later one.
    if (discoveryClasses.get(className) == null) {
      ClassData classData = new DefaultClassData(bytecode, isSigned);
      discoveryClasses.put(className, classData);
    }
  }
  
  /**
   * Get the class data in the discoveryClasses map.
   * @param name  the class name
   * @return the class data
   */
  protected ClassData getClassData(String name) {
    return (ClassData) discoveryClasses.get(name);
  }
  
  /**
   * Get a stream.
   * @param name  a string
   * @return null
   */
  protected InputStream getStream(String name) {
    // Classes come only from the discoveryClasses map; this loader offers no stream for any name.
    return null;
  }
  
  /**
   * Get the discovery class loader protocol.
   * @return the protocol
   */
  protected String getUrlProtocol() {
    return "cms_filesys";
  }

}
