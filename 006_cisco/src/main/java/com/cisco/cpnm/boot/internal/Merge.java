/*
 * Builds a runnable install from the package directories under the install root. The install root
 * comes from ROOTDIR or the working directory, and loadPackageInfo can replace it. perform scans
 * the packages directory and moves any directory lacking the discovery file into corrupt_packages.
 * It loads the rest as VersionFiles and picks their packages, filtered by an optional PackageSet.
 * Then, in this order, it runs each package's pre-merge assistant, integrates the packages into a
 * ComponentDb written to the cache directory, runs post-merge assistants, and rewrites
 * startup/startup.properties. main runs perform, records the outcome in startup/merge.results and
 * exits with 0 or -1.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.internal.util.VersionSet;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * CNA startup code.
 *
 */
public class Merge
{
    public final static String PACKAGE_SUBDIR = "packages";
    private final static String CACHE_SUBDIR = "cache";
    private final static String CORRUPT_PACKAGE_SUBDIR = "corrupt_packages";
    private final static String DISC_FILE = "cna_disc.sgz";
    private final static String MERGE_LOG = "mergeHelper.log";

    /**
     * The install root used by every path builder; the constructor ends it with the platform file
     * separator, and loadPackageInfo overwrites it with whatever string it is given.
     */
    private String rootDir;
    /**
     * Created fresh on each integratePackages call and only used there.
     */
    private ComponentDb cdb;
    private DynamicDiscoveryDb dynDiscDb;
    /**
     * Null when the public constructor is used, which makes isChosen accept every package.
     */
    private PackageSet selection;
    /**
     * Handed to the ComponentDb during integration; null with the public constructor.
     */
    private BootEventListener listener;


    /**
     * Constructor
     */
    public Merge()
    {
		// The ROOTDIR system property wins; otherwise the current working directory is the install
		// root.
		if ((rootDir = System.getProperty("ROOTDIR")) == null) {
	    	rootDir = System.getProperty("user.dir");
		}
		rootDir += System.getProperty("file.separator");
    }

    /**
     * A merge of the installed and selected packages of the set alone, whose listener hears the
     * progress of the cache's save.
     */
    Merge(PackageSet selection, BootEventListener listener)
    {
		// this() runs first, so rootDir is already resolved before the selection and listener are
		// stored.
		this();
		this.selection = selection;
		this.listener = listener;
    }
    /**
     * Perform the merge operation 
     * @throws BootException 
     * 
     */
    public void perform() throws BootException
    {
		File logfile = null;

		// Unless debug.stdout is set, log output goes to startup/install.log under the root,
		// headed by the locale and Java runtime details.
		if (System.getProperty("debug.stdout") == null)
		{
	    	logfile = new File(rootDir + "/startup/install.log");
	    
	    	BootDebug.setLogger(logfile);
	    
	    	BootDebug.logln("Locale           : " +
			    	        Locale.getDefault().toString());
	    	BootDebug.logln("Install          : " + rootDir);
	    	BootDebug.logln("java.home        : " +
			    	        System.getProperty("java.home"));
	    	BootDebug.logln("java.version     : " +
			    	        System.getProperty("java.version"));
	    	BootDebug.logln("java.vm.version  : " +
		    	            System.getProperty("java.vm.version"));
	    	BootDebug.logln("java.class.path  : " +
		    	            System.getProperty("java.class.path"));
		}

		BootDebug.logln("Starting merge operation ... ");

		try {
	    	// The order matters: pre-merge assistants see the packages before integration,
	    	// post-merge assistants run after the cache is written, and startup.properties is
	    	// rebuilt last from the same selection.
	    	ArrayList versionFiles = loadPackageInfo(rootDir);
	    	if (versionFiles.size() > 0) {
		    	ArrayList selectedPackages = selectPackages(versionFiles);

		    	executePreMerge(selectedPackages);
		    	integratePackages(selectedPackages);
		    	executePostMerge(selectedPackages);
		    	updateStartup(selectedPackages);

 			}
	    	else {
				// Reached when the packages directory is missing, unreadable or holds no directory
				// with the discovery file.
				throw new BootException(BootException.CORRUPTED_INSTALL,
				                        "No packages found, processing aborted.");
	    	}
		}
		catch (MalformedURLException ex) { 
			// Only loadVersionFile's conversion of a directory to a URL throws this.
			throw new BootException(BootException.CORRUPTED_INSTALL, 
			                        BootException.MALFORMED_URL,ex); 
		}
		BootDebug.logln("Merge operation done.");
    }

    /**
     * True only if packages were found and every selected package with a pre- or post-merge jar
     * has its helper log. Note that loadPackageInfo also moves corrupt directories here, not just
     * in perform.
     */
    public boolean mergeScriptsRun()
    {
		boolean hasRun = false;
		ArrayList versionFiles = null;
		try {
	    	versionFiles = loadPackageInfo(rootDir);
	    	if (versionFiles.size() > 0) {
				ArrayList selectedPackages = selectPackages(versionFiles);
				hasRun= mergeScriptsRun(selectedPackages);
			}
    	}
		catch (MalformedURLException ex) {
		}  

		return hasRun;
    }

    /**
     * Returns false at the first package that has premerge.jar or postmerge.jar but no
     * mergeHelper.log; a package with neither jar is skipped, and an empty list yields true.
     */
    private boolean mergeScriptsRun(ArrayList selectedPackages)
    {
		for (Iterator it = selectedPackages.iterator(); it.hasNext();) {
	    	Package pkg = (Package) it.next();

	    	String fileName;
	    	fileName = rootDir + 
	                   System.getProperty("file.separator") +
		    	       PACKAGE_SUBDIR +
		               System.getProperty("file.separator") +
		               pkg.getPackageDir() + 
		               System.getProperty("file.separator") +
		               MERGE_LOG;
		    
	    	String preFileName;
	    	preFileName = rootDir + 
	                   System.getProperty("file.separator") +
		    	       PACKAGE_SUBDIR +
		               System.getProperty("file.separator") +
		               pkg.getPackageDir() + 
		               System.getProperty("file.separator") +
                       "premerge.jar";
	    	String postFileName;
	    	postFileName = rootDir + 
	                   System.getProperty("file.separator") +
		    	       PACKAGE_SUBDIR +
		               System.getProperty("file.separator") +
		               pkg.getPackageDir() + 
		               System.getProperty("file.separator") +
                       "postmerge.jar";
		    
	    	File preFile = new File(preFileName);
	    	File postFile = new File(postFileName);
	    
	    	// The helper log is created when executePreMerge or executePostMerge opens it for
	    	// appending, so its presence marks that an assistant was started.
	    	if (preFile.exists() || postFile.exists()) {

	    		File  logfile = new File(fileName);
                    
	    		if (!logfile.exists()) {
					System.out.println("Does not exist : " + fileName); 
					return false;
				}

			}

		}

		return true;
    }

    public ArrayList loadPackageInfo(String rd) throws MalformedURLException
    {
		// Resets the shared root, so every later path in this object is built from rd.
		rootDir = rd;
		ArrayList versionFiles = new ArrayList();

		File directories[] = discoverDirectories();
		// discoverDirectories gives null when packages is not a readable directory; the result is
		// then an empty list.
		if (directories != null) {
	    	if (directories.length > 0) {
				for (int i=0; i < directories.length; i++) {
		    	File testFile = new File (directories[i], DISC_FILE);
					if (testFile.exists()) {
						// A null VersionFile is dropped without moving the directory.
						VersionFile vf = loadVersionFile(directories[i]);
						if (vf != null) {
			    			versionFiles.add((Object)vf);
						}
					}
	    			else {

		    			// A package directory without cna_disc.sgz counts as corrupt and is moved
		    			// under corrupt_packages, which is created on demand.
		    			File corruptDirectory = new File(rootDir,CORRUPT_PACKAGE_SUBDIR);
						if (!corruptDirectory.exists()) {
		    				corruptDirectory.mkdirs();
						}

						BootDebug.logln("Corrupt Directory --> " + corruptDirectory); 

						String packageName = directories[i].getPath();
						// The substring keeps the leading separator, e.g. ".../packages/foo" gives
						// "/foo"; the File(parent, child) constructor still resolves it as
						// corrupt_packages/foo.
						String name = packageName.substring(
										packageName.lastIndexOf(File.separator));
						
						File newPackage = new File(corruptDirectory, name);
								
						BootDebug.logln ("Package Name : " + packageName);	
						BootDebug.logln ("Trimmed Name : " + name);	
						BootDebug.logln ("New Name     : " + newPackage);	

						directories[i].renameTo(newPackage);
	    			}
				}
			}
    	}

		return versionFiles;
    }


    // Rebuilds JAVAPATH, CLASSPATH, PRODUCT_VERSION and PRELAUNCH_MESSAGE
    // in startup.properties from the selected packages.
    private void updateStartup(ArrayList selectedPackages) throws BootException
    {
		String	javapath = null;
		String  classpath = null;

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
	    	File startupDir = getDirectory("startup");

	    	if (!startupDir.exists()) {
				if (BootDebug.getDebug () > 0)
					BootDebug.logln("Creating : " + startupDir);
				startupDir.mkdirs();
	    	}

	    	File startFile = new File(startupDir, 
			                          "startup.properties");

	    	Properties startup = new Properties();

	    	// startup.properties must already exist; a missing file raises FileNotFoundException,
	    	// which the catch below turns into a CORRUPTED_INSTALL BootException.
	    	fis = new FileInputStream(startFile);
	    	startup.load(fis);
	    	fis.close();
	    
	    	// The archives of all selected packages go into one VersionSet, whose values are
	    	// walked twice below, once for JAVAPATH and once for CLASSPATH.
	    	VersionSet archiveList = new VersionSet();
	    	for (java.util.Iterator pkg_it = selectedPackages.iterator();
		    	 pkg_it.hasNext();) {
				Package pkg = (Package) pkg_it.next();
				List list = pkg.getArchives();
				if (list != null) {
		    		for(java.util.Iterator archive_it = list.iterator();
			        	archive_it.hasNext();) {
						Archive archive = (Archive) archive_it.next();
						archiveList.put(archive);
		    		}
				}
	    	}

	    	if (BootDebug.getDebug() > 0)
				BootDebug.logln
		    	(" Original JAVAPATH : " + 
		     	 startup.getProperty("JAVAPATH"));
	    
	    	//Create the JAVAPATH
	    	boolean javapath_found = false;
	    	StringBuffer javapath_sb = new StringBuffer();
	    	// At most one archive may name a javapath; a second one throws. Example: package dir
	    	// "jre" with javapath "bin" gives "packages/jre/bin" on a Unix-style system, relative
	    	// to the install root.
	    	for(java.util.Iterator archive_it = archiveList.values().iterator();
				archive_it.hasNext();) {
				Archive archive = (Archive) archive_it.next();
				if (archive.getJavapath() != null) {
		    		if(javapath_found) {
			    		throw new BootException
			        		(BootException.CORRUPTED_INSTALL,
			         		"Too many packages specifying a JAVAPATH : " + javapath);
		    		}
			    	//Relative to the install root
		    		javapath_sb.append(PACKAGE_SUBDIR);
		    		javapath_sb.append(System.getProperty("file.separator"));
		    		javapath_sb.append(archive.getPackageDir());
		    		javapath_sb.append(System.getProperty("file.separator"));
		    		javapath_sb.append(archive.getJavapath());
		    		javapath_found = true;
				}
	    	}
	    	
	    	// Empty when no archive names a javapath, and it is still written out as such.
	    	javapath = javapath_sb.toString();
	    	if (BootDebug.getDebug() > 0)
				BootDebug.logln("  Updated JAVAPATH : " + javapath);

	    	if (BootDebug.getDebug() > 0)
				BootDebug.logln
		    	("Original CLASSPATH : " + 
		    	 startup.getProperty("CLASSPATH"));

	    	// Entries join with the path separator. Example on Unix with archives p1/a.jar and
	    	// p2/b.jar: "packages/p1/a.jar:packages/p2/b.jar:cache/CNAarchive.jar".
	    	StringBuffer classpath_sb = null;
	    	for(java.util.Iterator archive_it = archiveList.values().iterator();
				archive_it.hasNext();) {
				Archive archive = (Archive) archive_it.next();
				if (archive.getClasspath() != null) {
		    		if (classpath_sb == null) {
						classpath_sb = new StringBuffer();
		    		} else {
						classpath_sb.append(System.getProperty("path.separator"));
					}
		    		classpath_sb.append(PACKAGE_SUBDIR);
		    		classpath_sb.append(System.getProperty("file.separator"));
		    		classpath_sb.append(archive.getPackageDir());
		    		classpath_sb.append(System.getProperty("file.separator"));
		    		classpath_sb.append(archive.getClasspath());
				}
	    	}
	    	// The cache archive is always appended last; with no archive classpaths the result is
	    	// just "cache/CNAarchive.jar".
	    	if (classpath_sb == null) classpath_sb = new StringBuffer();
	    	else classpath_sb.append(System.getProperty("path.separator"));
	    	classpath_sb.append(CACHE_SUBDIR);
	    	classpath_sb.append(System.getProperty("file.separator"));
	    	classpath_sb.append("CNAarchive.jar");

	    	classpath = classpath_sb.toString();
	    	if (BootDebug.getDebug() > 0)
				BootDebug.logln(" Updated CLASSPATH : " + classpath);
	    
	    	//Write out the new startup.properties
	    	startup.setProperty("JAVAPATH", javapath);
	    	startup.setProperty("CLASSPATH", classpath);
	    
	    	//compute product version
	    	String product_version = null;
	    	// Keeps the largest external version among visible packages by String.compareTo, which
	    	// is lexical: "9.0" beats "10.0". A null version is skipped unless nothing was held
	    	// yet; if no visible package gives a version, the existing PRODUCT_VERSION stays.
	    	for (java.util.Iterator pkg_it = selectedPackages.iterator();
		    	 pkg_it.hasNext();) {
				Package pkg = (Package) pkg_it.next();
				if (pkg.isVisible()) {
		    		String vn = pkg.getExternalVersion();
		    		if(product_version == null) {
						product_version = vn;
		    		}
					else if(vn != null && vn.compareTo(product_version) > 0) {
						product_version = vn;
					}
				}
	    	}
	    	if (product_version != null) {
				startup.setProperty("PRODUCT_VERSION", product_version);
	    	}

	    	// The prelaunch message copies PRODUCT_FULL_NAME when present, else the default
	    	// product name.
	    	String product_full_name = startup.getProperty("PRODUCT_FULL_NAME");
	    	String prelaunch_message = "Cisco Network Assistant";
	    	if (product_full_name !=null) {
				prelaunch_message = product_full_name;
	    	}
	    	startup.setProperty("PRELAUNCH_MESSAGE", prelaunch_message);


	    	// store rewrites the whole file; keys not set above survive because they were loaded
	    	// at the start.
	    	fos = new FileOutputStream(startFile); 
	    	startup.store(fos, "Updated by CNA Boot Code / DO NOT HAND EDIT!");
	    	fos.close();
	    
	} 
	catch (Exception ex) {
	    // Every failure, including the JAVAPATH conflict, is rewrapped as CORRUPTED_INSTALL with a
	    // NONE detail and the original as cause.
	    throw new BootException(BootException.CORRUPTED_INSTALL, BootException.NONE, ex);
	} 
	finally {
	    try {
			if (fis != null) {
		    	fis.close();
			}

			if (fos != null) {
		    	fos.close();
			}
	    } 
	    catch (IOException ex) {
				ex.printStackTrace();
	    }
	}
    }

    // Adds the package and component info into the database.
    private void integratePackages(ArrayList selectedPackages) throws BootException
    {
		//Set up the component database
		dynDiscDb = new DynamicDiscoveryDb();
		// The database gets the dynamic discovery store and a HybridVersionIntegrator; the
		// listener hears its progress while it is written.
		VersionIntegrator integrator = new HybridVersionIntegrator();
    	cdb = new ComponentDb(dynDiscDb,integrator);
		cdb.addBootEventListener(listener);

		//begin integration process
		BootProperties.setProperty("merging", "true");

		// Each package's container is cast to VersionFile, so every selected package must come
		// from a loaded VersionFile.
		for(Iterator it = selectedPackages.iterator(); it.hasNext();) {
	    	Package pkg =(Package)it.next();
	    	VersionFile vf = (VersionFile)pkg.getContainer();
	    	cdb.integrateFile(vf);
		}


		//save the database and exit
		File cacheDir = getDirectory(Merge.CACHE_SUBDIR);
		
		try{
	    	if(!cacheDir.exists()) {
				if (BootDebug.getDebug () > 0)
		    		BootDebug.logln("Creating : " + cacheDir);
				cacheDir.mkdirs();
	    	}
	    	// On any failure the partly written database is removed from the cache directory
	    	// before the error is rethrown.
	    	cdb.writeDatabase(cacheDir);

		} catch(Exception ex) {
	    	cdb.removeDatabase(cacheDir);
	    	throw new BootException(BootException.CORRUPTED_INSTALL, BootException.NONE, ex);
		} 
		//end integration process

		BootProperties.setProperty("merging", "false");
    }


    /**
     * Runs the premerge.jar of each selected package that has one. A log that cannot be opened
     * only logs a message, and assistant errors are printed in executeInstallAssistant, so one
     * failing package never stops the rest.
     */
    private void executePreMerge(ArrayList selectedPackages)
    {
		PrintStream los = null;

	for(Iterator it = selectedPackages.iterator(); it.hasNext();) {
	    Package pkg =(Package)it.next();
		    
	    String fileName;
	    fileName = rootDir + 
	               System.getProperty("file.separator") +
		    	   PACKAGE_SUBDIR + 
		    	   System.getProperty("file.separator") +
		    	   pkg.getPackageDir() + 
		    	   System.getProperty("file.separator") +
		    	   "premerge.jar";

	    String logName;
		logName = rootDir + 
	               System.getProperty("file.separator") +
		    	   PACKAGE_SUBDIR + 
		    	   System.getProperty("file.separator") +
		    	   pkg.getPackageDir() + 
		    	   System.getProperty("file.separator") +
		    	   MERGE_LOG;
		    
	    File assistFile = new File(fileName);
	    
		if (assistFile.exists()) 
	    {
			try {
		    	// Opened in append mode, so pre- and post-merge output accumulate in the same
		    	// mergeHelper.log; opening it also creates the file that mergeScriptsRun checks.
		    	los = new PrintStream
		        	(new FileOutputStream(new File(logName), true));
		    
		    	los.println("Executing pre-merge for : " + pkg.getPackageDir()); 
				BootDebug.logln("Perform pre-merge for : " + pkg.getPackageDir()); 
	     	    executeInstallAssistant (assistFile, los);
			} 
			catch (FileNotFoundException ex) {
	     	   	BootDebug.logln("Failed to create log file for pre-merge in : " +
			                pkg.getPackageDir());
	     	   	BootDebug.logln("Merge operation failed!");
			}
			finally {  
		    	try {
				if (los != null)
				    los.close();
		    	}
		    	catch (Exception ex) { ex.printStackTrace(); }
			}
	    }

	} //end for
    }



    /**
     * Same as executePreMerge but for postmerge.jar; it runs after the component database has been
     * written.
     */
    private void executePostMerge(ArrayList selectedPackages)
    {
		PrintStream los = null;

		for(Iterator it = selectedPackages.iterator(); it.hasNext();) {
	    	Package pkg =(Package)it.next();
		    
	    	String fileName;
	    	fileName = rootDir + 
	                   System.getProperty("file.separator") +
		    	       PACKAGE_SUBDIR + 
		    	       System.getProperty("file.separator") +
		    	       pkg.getPackageDir() + 
		    	       System.getProperty("file.separator") +
		    	       "postmerge.jar";
	    
	    	String logName;
			logName = rootDir + 
	               System.getProperty("file.separator") +
		    	   PACKAGE_SUBDIR + 
		    	   System.getProperty("file.separator") +
		    	   pkg.getPackageDir() + 
		    	   System.getProperty("file.separator") +
		    	   MERGE_LOG;
	    
			File assistFile = new File(fileName);
			    	
			if (assistFile.exists()) 
			{
				try {
					los = new PrintStream
				    	(new FileOutputStream(new File(logName), true));
			
					los.println("Executing post-merge for : " + pkg.getPackageDir()); 
					BootDebug.logln("Perform post-merge for : " + pkg.getPackageDir()); 
					executeInstallAssistant (assistFile, los);
				}
			catch (FileNotFoundException ex) {
				BootDebug.logln("Failed to create log file for post-merge in : " +
				pkg.getPackageDir());
	    	    BootDebug.logln("Merge operation failed!");
		    } 
			finally {
			    try {
				if (los != null) {
					los.close();
				}
		        }
				catch (Exception ex) { ex.printStackTrace(); }
			}
			}
				    
		} //end for
    }


    /**
     * Reads Main-Class from the jar's manifest, loads it through a new URLClassLoader over only
     * that jar, builds it with its no-argument constructor and calls execute with the package
     * directory and log stream. A missing manifest, class or wrong type ends in an exception that
     * is only printed to standard output.
     */
    private void executeInstallAssistant (File assistFile, PrintStream los)
    {
		String mainClass;

		URL urls [] = new URL [1];

		try {
			JarFile jarFile = new JarFile(assistFile);
			Manifest manifest = jarFile.getManifest();
			Attributes attributes = manifest.getMainAttributes();
			mainClass = attributes.getValue ("Main-Class");	    

	    	// The URL is formed by prefixing "file:" to the jar's path.
	    	urls [0] = new URL ("file:" + assistFile.getPath());

	    	URLClassLoader ucl = new URLClassLoader(urls);

	    	Class assistantClass = ucl.loadClass(mainClass);

	    	InstallAssistant assist = (InstallAssistant)assistantClass.newInstance();

	    	assist.execute (new File (assistFile.getParent()), los);
		}
		catch (Exception ex) {
	    	System.out.println(ex);
		}
    }



    /**
     * Puts every chosen package of every VersionFile into one VersionSet; the returned list has
     * the order of that set's values.
     */
    private ArrayList selectPackages(ArrayList versionFiles)
    {
		VersionSet packageBag = new VersionSet();
	
		for (Iterator vfs = versionFiles.iterator(); vfs.hasNext();) {
	    	VersionFile vf = (VersionFile) vfs.next();
	    	if (vf != null) {
				List list = vf.getPackages();
				if (list != null) {
		    		for (Iterator pkg_it = list.iterator();pkg_it.hasNext();) {
				Package pkg = (Package) pkg_it.next();
						if (isChosen(pkg))
							packageBag.put(pkg);
					}
				}
	    	}
		}
	
		ArrayList selectedPackages = new ArrayList(packageBag.values());
	
		return selectedPackages;
    }


    /**
     * Every package is chosen when there is no selection; else those the set holds as installed
     * or selected.
     */
    private boolean isChosen(Package pkg)
    {
		// With a selection, a package counts only if the set has an entry for its ID and version
		// marked installed or selected; no entry means it is left out.
		if (selection == null)
			return true;
		PackageEntry entry = selection.getPackageEntry(pkg.getID(), pkg.getVersion());
		return entry != null && (entry.isInstalled() || entry.isSelected());
    }

    /**
     * Only subdirectories of packages are returned; plain files are ignored.
     */
    private File[] discoverDirectories()
    {
    	File installDir = getDirectory(PACKAGE_SUBDIR);
		File files[] = installDir.listFiles(new FileFilter()
	    	{
	        	public boolean accept(File test) {
					return test.isDirectory();
	        	}
	    	});    
		return files;
    }
    


    private VersionFile loadVersionFile(File directory) throws MalformedURLException
    {
		// The directory is handed to VersionFile as a file URL, the only source of
		// MalformedURLException here.
		return VersionFile.loadVersionFile(directory.toURI().toURL());
    }


    private File getDirectory(String subdir)
    {
		// Example: root "/opt/x/" and "cache" give "/opt/x//cache", which the file system treats
		// as "/opt/x/cache".
		return new File(rootDir + System.getProperty("file.separator") + subdir);
    }
    

    /**
     * Writes one "status" property to startup/merge.results; any exception while writing is
     * dropped, so the status file is best effort.
     */
    private void writeStatus(String message) 
    {
    	FileOutputStream fos = null;

		try {
		    Properties status = new Properties();
		    status.setProperty("status", message);
		    File statusFile = new File (getDirectory ("startup"), "merge.results");
		    fos = new FileOutputStream(statusFile);
		    status.store(fos, "CNA Package Merge Results");
		    fos.close();
		} catch(Exception ex) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch(Exception ex) { ex.printStackTrace(); }
		}
	}

    /**
     * Runs the merge and records its status.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
		// The exit code is 0 on success and -1 on any exception, whose message becomes the
		// recorded status.
		int result = 0;
		Merge merge = new Merge();
	
		try {
	    	merge.perform();
	    	merge.writeStatus("success");
		} catch(Exception ex) {
		result = -1;
		merge.writeStatus(ex.getMessage());
		BootDebug.printStackTrace(ex);
		}
		
		System.exit(result);
	}
}
