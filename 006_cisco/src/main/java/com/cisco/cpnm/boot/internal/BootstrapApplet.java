/*
 * Boots an applet-hosted application. init records the root, archive and repository paths in
 * BootProperties, registers services in an ApiMap, waits on the install lock, then discovers
 * components in the cache repository. If the ComponentDb reports a startup error, a StartupError
 * is shown and init stops. Otherwise a ComponentClassLoader, built with mBootClasses, loads the
 * class named by the DELEGATE parameter. The delegate receives this applet through setBootApp and
 * is then initialized, and start, stop and destroy are forwarded to it only when it exists.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootApp;
import com.cisco.cpnm.boot.external.BootEvent;
import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.external.BootedApp;
import com.cisco.cpnm.boot.external.ComponentIF;
import com.cisco.cpnm.boot.external.DynamicDiscoveryListener;
import com.cisco.cpnm.boot.external.DynamicDiscoverySystem;
import com.cisco.cpnm.boot.external.LauncherStatus;
import com.cisco.cpnm.boot.external.PkgInfo;
import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.applet.AppletContext;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

/**
 * Bootstrap applet: discovers the components, sets up the component class
 * loader and starts the delegate application.
 */

public class BootstrapApplet extends JApplet implements BootApp {

  /**
   * Set by the constructor, so the static getInstance returns the most recently constructed
   * applet.
   */
  static private BootstrapApplet boot;

  static final int MAJOR_VERSION = 1;

  private ComponentDb cdb;
  private ComponentHelper cif;
  private DynamicDiscoveryDb dynDiscDb;

  private BootedApp mDelegate;
  private ClassLoader mClassLoader;

  // the boot code's own version
  private VersionNumber bootVersion = new VersionNumber( String.valueOf( MAJOR_VERSION ) );



  /**
   * Service registry behind getInstance and supports; init adds ComponentIF, and
   * discoverComponents adds DynamicDiscoverySystem and ComponentDb.
   */
  private ApiMap interfaces;

  // classes shared with the parent class loader
  private static Class[] mBootClasses = {BootApp.class,
                                         BootedApp.class,
                                         DynamicDiscoverySystem.class,
                                         DynamicDiscoveryListener.class,
                                         ComponentIF.class,
                                         BootEvent.class,
                                         BootEventListener.class,
                                         PkgInfo.class };

  private LauncherStatus launchStatusImpl;

  private File logFile;


  /**
   * Called by the Java VM when the applet is loaded.
   */
  public BootstrapApplet() {
    boot = this;
  }

  public void init() {

    updateLauncherStatus( "Initializing component manager..." );
    setProperties();

    interfaces = new ApiMap();

    cif = new ComponentHelper( this );
    interfaces.putInstance( ComponentIF.class, cif );

    InstallManager mgr = new InstallManager();
    // Discovery starts only after waitOnLock returns.
    mgr.waitOnLock();

    updateLauncherStatus( "Discovering components..." );
    // retrieve code from cache
    discoverComponents();

    // check for startup error
    int errorVal = cdb.getStartupError( );
    // Returning here leaves mDelegate null, so the later start, stop and destroy calls do nothing.
    if ( errorVal != StartupError.NO_ERROR ) {
        StartupError error = new StartupError( errorVal, this, cdb );
        error.show();
        return;
    }

    updateLauncherStatus( "Initializing component loader... " );

    // The delegate's classes come through this loader, which reads their data from the component
    // database.
    mClassLoader = new ComponentClassLoader( mBootClasses, cdb );

    updateLauncherStatus( "Initializing application..." );
    // find class for main and instantiate object
    createDelegate( );
    // createDelegate leaves mDelegate null when DELEGATE is missing or the class cannot be loaded
    // or instantiated; the error has already been logged.
    if ( mDelegate == null ) {
        return;
    }

    if ( BootDebug.getDebug() > 0 ) {
      BootDebug.logln( "Main class loader = " + getClass().getClassLoader() );
      BootDebug.logln( "URL class loader = " + mDelegate.getClass().getClassLoader() );
    }

    // The boot app is handed over before init, so the delegate can already call getInstance during
    // its own initialization.
    mDelegate.setBootApp( this );
    // tell the delegate to initialize itself
    if ( BootDebug.getDebug( ) > 0 ) {
      BootDebug.logln( "Initializing the delegate ... " );
    }
    mDelegate.init();
  }

  private void setProperties( ) {
    String rootDir =  getParameter( "ROOTDIR" );
    // Without a ROOTDIR parameter the working directory is used; for example, ROOTDIR /opt/app
    // with separator / gives the repository /opt/app/cache.
    if ( rootDir == null ) {
      String idir = System.getProperty( "user.dir" );
      rootDir = idir;
    }
    BootProperties.setProperty( "rootdir", rootDir );
    BootProperties.setProperty( "archive", "CNAarchive.jar" );
    String repository = rootDir + System.getProperty("file.separator") + "cache";
    BootProperties.setProperty( "repository", repository );
  }

  public String getRepository( ) {
    return BootProperties.getProperty( "repository" );
  }

  public Object getInstance( Class obclass ) {
    return interfaces.getInstance( obclass );
  }

  public boolean supports( Class obclass ) {
    return interfaces.supports( obclass );
  }

  public void start() {
    if ( mDelegate == null ) {
        return;
    }
    mDelegate.start();
  }

  public void stop() {
    if ( mDelegate == null ) {
        return;
    }
    mDelegate.stop();
  }

  public void destroy() {
    if ( mDelegate == null ) {
        return;
    }
    mDelegate.destroy();
  };

  public VersionNumber getBootVersion() {
      return bootVersion;
  }

  private void discoverComponents() {
    URL codebase = null;
    CNAJarContext context = null;
    VersionIntegrator integrator = null;
    FilesysDiscoverer filesysDisc = null;

    String repository = BootProperties.getProperty( "repository" );
    try {
      // The repository directory becomes a file URL that serves as the install context's codebase.
      codebase = ( new File( repository ) ).toURI().toURL();
      context = new CNAJarContext( codebase,
                                   new File( repository ) );

      dynDiscDb = new DynamicDiscoveryDb();
      integrator = new HybridVersionIntegrator();
      cdb = new ComponentDb( dynDiscDb, integrator );
      filesysDisc = new FilesysDiscoverer( context, cdb );

      File cache = new File( repository );
      File jar = new File( cache, cdb.getDefaultArchiveName() );
      File version = new File( cache, "version.xml" );
      Merge merge = new Merge();

      // A merge is forced when the cache directory, the default archive or version.xml is missing,
      // or when the merge scripts have not run. The applet context is then asked to show a null
      // document with target EXIT_AFTER_RELAUNCH. Any exception is only logged, and discovery
      // continues.
      if ( ! cache.exists() ||
           ! jar.exists() ||
           ! version.exists() ||
           ! merge.mergeScriptsRun() ) {
        try {
            BootDebug.logln( "Forcing a merge ........." );
            merge.perform();
            BootDebug.logln( ".... and restarting the system." );
            AppletContext appletContext = getAppletContext();
            appletContext.showDocument(null,"EXIT_AFTER_RELAUNCH");
        } catch ( Exception ex ) {
            BootDebug.printStackTrace(ex);
        }
      }
    } catch ( MalformedURLException ex ) {
      BootDebug.logln( "Code Repository invalid, reverting to default codebase!" );
      BootDebug.logln( "Code Repository is : " + getRepository( ) );
      BootDebug.printStackTrace( ex );
    }

    if ( BootDebug.getDebug() > 0 ) {
      BootDebug.logln( "Codebase: " + codebase );
    }

    // The merging property is set to false whether or not a merge ran.
    BootProperties.setProperty("merging","false");

    interfaces.putInstance( DynamicDiscoverySystem.class, dynDiscDb );
    interfaces.putInstance( ComponentDb.class, cdb );

    // File-system discovery is submitted and awaited before waiting on the ComponentDb itself.
    filesysDisc.submit( context );
    filesysDisc.waitForCompletion();
    cdb.waitForCompletion();
  }


  private void createDelegate() {

    String delegateClass = getParameter( "DELEGATE" );
    if ( delegateClass == null ) {
      BootDebug.logln("Error: \"DELEGATE\" parameter missing.");
      return;
    }

    Class c = null;
    try {
      c = mClassLoader.loadClass( delegateClass );
    } catch ( ClassNotFoundException ex ) {
      BootDebug.logln( "Error: unable to find class " + delegateClass );
      BootDebug.printStackTrace( ex );
      return;
    }

    try {
      // newInstance needs an accessible no-argument constructor. A class that is not a BootedApp
      // fails the cast with ClassCastException, which this catch also handles, leaving mDelegate
      // null.
      mDelegate = (BootedApp) c.newInstance();
    } catch ( Exception ex ) {
      BootDebug.logln( "Error: Unable to instantiate " + delegateClass );
      BootDebug.printStackTrace( ex );
    }
  }

  public static BootstrapApplet getInstance() {
    return boot;
  }

  public void setLauncherStatusManager( LauncherStatus launchStatusImpl ) {
    this.launchStatusImpl = launchStatusImpl;
  }


  /**
   * Status messages are silently dropped until setLauncherStatusManager has supplied an
   * implementation, so early init messages are lost if none is set yet.
   */
  public void updateLauncherStatus( String status ) {
    if ( launchStatusImpl != null ) {
      launchStatusImpl.updateProgress( status );
    }
  }

  /**
   * Set the console log file of the delegates.
   *
   * @param f
   */
  public void setConsoleLogFile( File f ) {
    // Only stored here; getConsoleLogFile returns it.
    this.logFile = f;
  }

  /**
   * Get the console log file of the delegates.
   */
  public File getConsoleLogFile( ) {
      return logFile;
  }
}
