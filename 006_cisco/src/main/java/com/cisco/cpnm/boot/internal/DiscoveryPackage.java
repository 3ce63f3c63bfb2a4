package com.cisco.cpnm.boot.internal;

/**
 * An interface defining constants related to the discovery
 * package files (cna_disc.sgz, version.xml, etc).
 *
 */
public interface DiscoveryPackage {

  /**
   * Resolved relative to each filesystem's codebase URL.
   */
  final String PACKAGE_NAME = "cna_disc.sgz";

  final String VERSION_FILE_NAME = "version.xml";

}
