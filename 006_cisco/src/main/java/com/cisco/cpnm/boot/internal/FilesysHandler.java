package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.jobq.JobHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This handler processes individual filesystem contexts to obtain
 * incremental discovery information.
 *
 * Ordering is handled by the JobQueue that invokes us.
 *
 */
class FilesysHandler implements JobHandler, DiscoveryPackage {
  /**
   * Handles one InstallContext taken from the FilesysDiscoverer queue.
   */
  private FilesysDiscoverer filesysDiscoverer;
  private ComponentDb componentDb; // DB for this filesys discovery
  private DiscoveryClassLoader discoveryClassLoader;

  /**
   * Constructor.
   *
   * @param filesysDiscoverer FilesysDiscoverer that created this handler
   * @param componentDb ComponentDb that will hold component information
   *                             for this discovery
   * @param discoveryClassLoader The ClassLoader to add new classes to when
   *                             processing elements of the filesystem
   */
  FilesysHandler (FilesysDiscoverer filesysDiscoverer, ComponentDb componentDb,
                  DiscoveryClassLoader discoveryClassLoader) {
    this.filesysDiscoverer = filesysDiscoverer;
    this.componentDb = componentDb;
    this.discoveryClassLoader = discoveryClassLoader;
  }

  /**
   * Process a Filesystem for new Component definition information.
   *
   * This method reads the cna_disc.sgz file of the filesystem, integrates
   * its version files and adds its classes to the discovery class loader.
   *
   * @param context The context describing the Filesystem to process
   */
  private void processSwitchFilesystem(InstallContext context) {
    URL filesystem = context.getCodebase();

    if (BootDebug.getDebug() > 0) {
      BootDebug.logln("##### Processing filesystem: " + filesystem);
    }

    // Obtain the cna_disc.sgz file and develop the Discovery Set from it
    List classes = new ArrayList();

    InputStream discoveryStream = null;
    InputStream versionFile = null;
    SgzReader sgz = null;

    // If the package file is missing or cannot be opened, this filesystem is skipped without any
    // log entry.
    try {
      // Standard URL resolution applies. A codebase without a trailing slash has its last path
      // segment replaced by the package name.
      URL discoveryFile = new URL(filesystem, PACKAGE_NAME);
      discoveryStream = discoveryFile.openStream();
    }
    catch (IOException ioe) {
      // If we can't find a discovery file, finish and ignore this
      // filesystem
      return;
    }

    try {
      sgz = new SgzReader (discoveryStream);
      // We have the sgz file, process it
      while (true) {
        String filename = sgz.getNextElement();
        if (filename == null) {
          // No more files
          break;
        }

        // This is a suffix match, so a version file at any depth inside the archive is integrated.
        if (filename.endsWith(VERSION_FILE_NAME)) {
          // Handle version files
          byte[] data = sgz.getElementData();
          versionFile = new ByteArrayInputStream(data);
          componentDb.integrateFile(filesystem, versionFile);
        }
        else if (ClassFile.isClassFile(filename)) {
          // Handle .class element
          int status = sgz.getElementStatus();
          // Entries with status 2 are skipped, and status 1 marks the class as signed.
          if (status == 2) {
            // Skip entries with status 2
            continue;
          }
          String className = ClassFile.getClassName(filename);
          byte[] classData = sgz.getElementData();
          // addClass keeps the first bytecode given for a name, so when filesystems share a class,
          // the one processed first wins.
          discoveryClassLoader.addClass(className, classData,
                                        status == 1);
          classes.add(className);
        }
      }
    }
    catch (MalformedURLException mue) {
      BootDebug.printStackTrace(mue);
      return;
    }
    catch (Exception ioe) {
      // Any other failure ends this filesystem without logging. Entries already integrated or
      // added before the failure stay in place.
      return;
    }
    finally {
      try {
        if (versionFile != null) {
          versionFile.close();
        }
        // Only one of the two is closed here. The raw stream is closed directly only when the
        // reader was never built.
        if (sgz != null) {
          sgz.close();
        }
        else if (discoveryStream != null) {
          discoveryStream.close();
        }
      } catch (IOException ioe) {
        BootDebug.printStackTrace(ioe);
      }
    }
  }

  /**
   * Process a CNAJarContext for new Component definition information.
   *
   * The version.xml stream is retrieved directly from the context and
   * given to the ComponentDb to be processed.
   *
   * @param context the CNAJarContext to process
   */
  private void processCNAFilesystem(CNAJarContext context) {
    URL filesystem = context.getCodebase();

    if (BootDebug.getDebug() > 0) {
      BootDebug.logln("Processing filesystem: " + filesystem);
    }

    //@TODO Load class files into the discovery system here...

    List classes = new ArrayList();

    // The version stream comes from the context itself rather than from the codebase URL.
    InputStream versionFile = context.getVersionFileStream();
    componentDb.integrateFile(context, versionFile);
  }

  /**
   * Process a filesystem context.
   *
   * This is the callback used by the JobQueue that invoked us. It calls
   * this.processCNAFilesystem to handle the details of the filesystem
   * discovery.
   *
   * @param data the CNAJarContext needing discovery
   * @param waitForCompletion True if processing should be synchronous
   *                          before a return is made to the caller.
   */
  public void process (Object data, boolean waitForCompletion) {
    InstallContext context = (InstallContext) data;
    // Every queued item must be a CNAJarContext, or the cast throws ClassCastException. The
    // waitForCompletion flag is not used here.
    processCNAFilesystem((CNAJarContext)context);
  }

}

// END: Class FilesysHandler
