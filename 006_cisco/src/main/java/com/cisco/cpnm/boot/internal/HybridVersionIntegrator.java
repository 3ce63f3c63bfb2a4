package com.cisco.cpnm.boot.internal;

import java.util.Iterator;

/**
 * The first file parsed is simply assumed to be optimal, and all
 * the archives in that file are integrated without checking.
 * Archives in subsequently parsed files are integrated with checking.
 *
 */
class HybridVersionIntegrator implements VersionIntegrator {

  // true if we're parsing the first file; we have special logic for this
  private boolean isFirstFile = true;

  /**
   * Integrate the archives of all packages in the given version file.
   *
   * @param versionFile the parsed version file
   * @param cdb the ComponentDb to integrate into
   */
  public void integrateFile(VersionFile versionFile, ComponentDb cdb) {
    if (BootDebug.getDebug() > 9) {
      BootDebug.logln("Integrating " + versionFile);
    }
    Iterator pkgIter = versionFile.getPackages().iterator();
    // The flag is kept per instance. This instance's first call adopts without checking, and every
    // later call checks.
    if (isFirstFile) {
    // if first file then unilaterally adopt archives
      if (BootDebug.getDebug() > 0) {
        BootDebug.logln("\tThis is the first file");
      }
      while (pkgIter.hasNext()) {
        Package pkg = (Package) pkgIter.next();
        Iterator iter = pkg.getArchives().iterator();
        while (iter.hasNext()) {
          Archive archive = (Archive) iter.next();
          cdb.integrateWithoutChecking(archive);
        }
      }
      // The flag is cleared only after the whole first file, so every archive in every package of
      // that file skips checking.
      isFirstFile = false;
    }
    else {
      while (pkgIter.hasNext()) {
        Package pkg = (Package) pkgIter.next();
        Iterator iter = pkg.getArchives().iterator();
        while (iter.hasNext()) {
          Archive archive = (Archive) iter.next();
          cdb.integrateWithChecking(archive);
        }
      }
    }
  }

}
