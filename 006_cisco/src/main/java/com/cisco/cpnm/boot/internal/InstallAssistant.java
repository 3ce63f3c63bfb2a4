package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This class provides utilities to assist in the
 * installation of a new package
 *
 */
public abstract class InstallAssistant {

  /**
   * Standard log stream
   */
  protected PrintStream los = null;

  /*
   * Root of the installation tree
   */
  private String rootDir = null;

  /*
   * Directory in which packages are installed (.../packages)
   */
  private File installDir = null;

  /*
   * Installer constructor, sets up the root and installation directories;
   * the installer starts in an uninitialized state.
   */
  public InstallAssistant() {

    // first ... find the root directory
    if ((rootDir = System.getProperty("ROOTDIR")) == null) {
      // choice of last resort ... use our current directory
      rootDir = System.getProperty("user.dir");
    }

    // rootDir now ends in a separator, and getDirectory adds another, e.g. "/opt/x//packages".
    // java.io.File collapses the doubled separator.
    rootDir += System.getProperty("file.separator");

    // set up the installation directory
    installDir = getDirectory("packages");
  }

  /*
   * Initialization of the installer - executed as a
   * separate phase from object creation.
   */
  protected void initialize(PrintStream los) {
    this.los = los;
  }

  /**
   * Override to customize the Installer
   */
  public abstract void execute(File sourceDir, PrintStream los);

  /**
   * Return the abstract file package with the highest
   * version number that starts with 'packageName'.
   *
   * @param packageName  the package name
   * @return File the file of the package
   */
  public File resolvePackage(String packageName) {
    File selectedFile = null;
    String selectedPackage = null;

    // listFiles returns null when installDir is not an existing directory.
    File[] list = discoverDirectories();
    if (list == null) {
      return null;
    }

    for (int i = 0; i < list.length; i++) {
      String foundName = list[i].getName();
      // This is a plain prefix match, so "Sys" also matches "System.dp-1.2.3".
      if (foundName.startsWith(packageName)) { 
	// this package matches could be an upgrade
	if (packageNewer(foundName, selectedPackage)) { // we have found an upgrade
	  selectedPackage = foundName;
	}
      }
    }

    if (selectedPackage != null) {
      // Null when no directory matched.
      selectedFile = new File(installDir, selectedPackage);
    }

    return selectedFile;
  }

  /**
   * Update the file system with the files provided by the uninstaller
   * 
   * @param packageDir  physical address of package
   * @param removeList  list of files and directories to remove
   */
  public void removeFiles(File packageDir, String[][] removeList) {
    // remove the files specified in the removeList
    for (int i = 0; i < removeList.length; i++) {
      // we have the address of the file
      File removeFile = new File(packageDir, removeList[i][1]);
      // Only column [1] is used, resolved against packageDir. Missing files are skipped, and a
      // failed delete is not reported.
      logln("Removing : " + removeFile);
      if (removeFile.exists()) {
        removeFile.delete();
      }
    }
  }

  /**
   * Update the file system with the files provided in the
   * distribution.
   *
   * @param sourceDir    location where package files start
   * @param packageDir   physical address of package
   * @param installList  list of files and directories (plus addresses)
   *              [0] - location within the distribution
   *                    - we presume this is relative to the
   *                      sourceDir 
   *
   *              [1] - location of in the package file system
   *                    - this can be an absolute (drive letter) or
   *                      relative address, relative means relative
   *                      to the packageDir
   */
  public void installFiles(File sourceDir, File packageDir,
                           String[][] installList) {

    // copy the files specified in the installList
    for (int i = 0; i < installList.length; i++) {
      // create the sourceFile
      File sourceFile = new File(sourceDir, installList[i][0]);

      // create the installFile ... [1] is either
      //   (a) an absolute address with a drive letter
      //   (b) a relative address within the package
      File installFile;
      // A colon as the second character is taken as an absolute drive-letter path, e.g. "C:\x". An
      // entry shorter than two characters throws StringIndexOutOfBoundsException.
      if (installList[i][1].charAt(1) == ':') {

	// this is a bit of a hack, need to replace
	// the NT test with a real regular expression

	// absolute path
	installFile = new File(installList[i][1]);
      } else {
	// we presume a relative path
	installFile = new File(packageDir, installList[i][1]);
      }

      logln("Installing : " + sourceFile);
      logln("        to : " + installFile);
      // does the source file exist?
      if (sourceFile.exists()) {
        // Source entries that do not exist are skipped after logging. A failed copy is logged, and
        // the remaining entries are still installed.
        try {
          // copy the file
          copyFile(sourceFile, installFile);
        } catch (IOException ex) {
          ex.printStackTrace();
          logln("Install now corrupt, investigate!");
        }
      }
    }
  }

  /**
   * Compare the version of the newchoice with the version
   * of oldChoice ... if newChoice is newer then return
   * true otherwise return false.  If the oldChoice is
   * null then return true and always take the newChoice
   */
  private boolean packageNewer(String newChoice, String oldChoice) {

    // With nothing chosen yet, the first matching candidate is taken.
    if (oldChoice == null) { // no current choice
      return true;
    }

    VersionNumber newVersion = parseVersion(newChoice);
    VersionNumber oldVersion = parseVersion(oldChoice);

    // Only a strictly higher version replaces the current choice, so on a tie the entry listed
    // first is kept.
    if (newVersion.compareTo(oldVersion) > 0) {
      // the newChoice is newer
      return true;
    }

    return false;
  }

  /**
   * Extract the version information from the package name
   * e.g. products/System.dp-1.2.3 -> 1.2.3
   */
  private VersionNumber parseVersion(String name) {
    // The version is taken from after the last '-'. With no '-' the index is -1, and the whole
    // name is parsed as the version.
    int index = name.lastIndexOf("-");
    String versionString = name.substring(index+1);
    return new VersionNumber(versionString);
  }

  /*
   * Return a listing of all the directories (actually
   * packages) available in the installation directory.
   */
  private File[] discoverDirectories() {

    File[] files = installDir.listFiles(new FileFilter() {
        public boolean accept(File test) {
          return test.isDirectory();
        }
      });

    return files;
  }

  private File getDirectory(String subdir) {
    File directory = new File(rootDir + System.getProperty("file.separator")
                              + subdir);
    return directory;
  }

  static final int BUFF_SIZE = 100000;
  /**
   * One static buffer is shared by every copy. Each read and write pair holds its lock, so
   * concurrent copies take turns one chunk at a time.
   */
  static final byte buffer[] = new byte[BUFF_SIZE];

  public static void copyFile(File from, File to) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      in = new FileInputStream(from);
      // An existing target is overwritten, and its parent directory must already exist.
      out = new FileOutputStream(to);

      while (true) {
        synchronized (buffer) {
          int amountRead = in.read(buffer);
          if (amountRead == -1)
            break;
          out.write(buffer, 0, amountRead);
        }
      }
    }
    finally {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
    }
  }

  /**
   * Print a line to the log stream, if one is set
   */
  protected void logln(String message) {
    if (los != null) {
      los.println(message);
    }
  }

  /**
   * Print to the log stream, if one is set
   */
  protected void log(String message) {
    if (los != null) {
      los.print(message);
    }
  }

} //.........................end of InstallAssistant
