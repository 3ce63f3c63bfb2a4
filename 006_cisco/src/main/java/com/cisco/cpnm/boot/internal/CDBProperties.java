package com.cisco.cpnm.boot.internal;

import java.util.Properties;

/**
 * Additional property values for the ComponentDB.
 */
public class CDBProperties extends Properties {

  /**
   * Indicates the archive has been signed.
   */
  public static final String SIGNED = "101";

  /**
   * Indicates the archive had not been signed.
   */
  public static final String UNSIGNED = "201";

};
