package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.MemberFilesysDiscoverer;
import com.cisco.cpnm.boot.internal.jobq.JobHandler;
import com.cisco.cpnm.boot.internal.jobq.JobOwner;
import com.cisco.cpnm.boot.internal.jobq.JobQueue;

import java.net.URL;

/**
 *
 * This class is the point of entry for the handling of installation
 * of discovery members. Submitted InstallContexts are queued and
 * processed by FilesysHandler, which is the JobHandler we create when
 * running this JobQueue.
 *
 */
class FilesysDiscoverer implements JobOwner {
  private InstallContext context;    // the context being processed
  private URL mainFilesys;                // Url of the Filesystem being discovered
  private ComponentDb componentDb;       // our Component DB to be updated
  private JobQueue submitQ;              // queue to schedule filesys discovery
  private DiscoveryClassLoader discoveryClassLoader;	// cl in which to add processed classes

  /**
   * Constructor.
   *
   * @param context  the InstallContext to be processed
   * @param componentDb The component database to add items to
   */
  FilesysDiscoverer(InstallContext context, ComponentDb componentDb) {
    this.context  = context;
    // The main filesystem comes from the constructor's context only; contexts submitted later do
    // not change it.
    this.mainFilesys = context.getCodebase();
    this.componentDb = componentDb;
    this.submitQ  = new JobQueue(this, 0);
    // One loader is shared by every handler this queue creates, so classes from all filesystems
    // land in the same loader.
    createClassLoader();
  }

  /**
   * Get the Filesystem for our main Main Filesystem.
   *
   * @return the URL of the main filesystem
   */
  URL getMainFilesys() {
    return mainFilesys;
  }

  /**
   * Prepare a ClassLoader whose only parent class is
   * MemberFilesysDiscoverer.
   */
  private void createClassLoader() {
    // MemberFilesysDiscoverer is the only class given to the loader as a parent class.
    Class[] parentClasses = new Class[] { MemberFilesysDiscoverer.class };
    discoveryClassLoader = new DiscoveryClassLoader(parentClasses);
  }

  /**
   * Submit a new filesystem context to be discovered, adding this job
   * to our JobQueue.
   *
   * @param context  the InstallContext to be processed
   */
  synchronized void submit(InstallContext context) {
    // The constructor's context is not queued automatically. A context is processed only when it
    // is passed in here.
    submitQ.submit(context, false);
  }

  /**
   * Wait for all scheduled discovery operations to complete.
   */
  void waitForCompletion() {
    // Blocks the caller until the queue has no outstanding jobs.
    submitQ.waitForCompletion(); // wait for everything to complete
  }

  /**
   * Implementation of the JobOwner method of creating a handler
   * to process jobs from our JobQueue.
   * We create a FilesysHandler here to do all the real work.
   *
   * @param queue JobQueue that is using the handler.
   *
   * @return the FilesysHandler that handles the filesystem
   */
  public JobHandler createHandler(JobQueue queue) {
    // Every handler shares the same componentDb and class loader.
    return new FilesysHandler (this, componentDb, discoveryClassLoader);
  }


}

// END: Class FilesysDiscoverer
