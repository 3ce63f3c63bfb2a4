package com.cisco.cpnm.boot.internal;

import java.util.HashMap;

/**
 * Singleton holding a set of properties used to govern the bootstrapper and
 * cna.
 */
public class BootProperties {

  /**
   * Shared by the whole process. Values are Strings, and an unknown name returns null.
   */
  private static HashMap properties = new HashMap();

  public static String getProperty( String name ) {
      return ( String ) properties.get( name );
  }

  public static void setProperty( String name, String value ) {
      properties.put( name, value );
  }
}
