/*
 * Keeps a map from component name to the newest Component seen in integrated version files, and
 * saves those latest components into a jar in a cache directory. Each version file is wrapped,
 * submitted to verReadQ, and handled by handlers that createHandler builds per queue.
 * integrateFile(VersionFile) records the file and passes it to the integrator. The integrator
 * calls back into integrateWithChecking or integrateWithoutChecking, where replaceComponent moves
 * the latest flag and updates dynamic discovery. Component bytes load lazily: getContents queues
 * the owning archive on archiveLoadQ and waits on the component. Saving reports progress to
 * registered listeners.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;
import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.internal.ccl.ClassData;
import com.cisco.cpnm.boot.internal.jobq.JobHandler;
import com.cisco.cpnm.boot.internal.jobq.JobOwner;
import com.cisco.cpnm.boot.internal.jobq.JobQueue;
import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

class ComponentDb implements JobOwner {
	private static final VersionNumber CURR_JRE_VER = new VersionNumber(System.getProperty("java.version"));

	private static VersionNumber CURR_BOOT_VER = null;

	/**
	 * Keys are component names, which are jar entry paths such as "a/b/C.class" (see
	 * getClassData); each value is the component most recently put for that name.
	 */
	private Map compMap;

	private HashSet seenSet = new HashSet();

	private DynamicDiscoveryDb dynDiscDb;

	/**
	 * Holds every non-null file given to addVersionFile, including those that failed to parse;
	 * saving, counting, getPackages and version.xml generation all walk this list in order.
	 */
	private List versionFiles;

	/**
	 * Becomes true once any added file parses without exception; getStartupError reports a parse
	 * error until then.
	 */
	private boolean parsedFileSeen;

	private VersionIntegrator integrator;	

	private JobQueue verReadQ;
	private JobQueue verIntgQ;
	private JobQueue archiveLoadQ;

	private JobQueue cmpSaveQ;

	private Vector bootEventListeners = new Vector();
	private int saveCount = 0;
	/**
	 * Denominator for progress updates; writeDatabase sets it from getSaveCount before any
	 * component is written.
	 */
	private int totalCount = 0;

    public static final String DEFAULT_CNA_ARCHIVE = "CNAarchive.jar";

	/**
	 * Each queue takes this object as its owner, and createHandler tells the queues apart by
	 * identity to give each its handler.
	 */
	ComponentDb(DynamicDiscoveryDb dynDiscDb, VersionIntegrator integrator) {
		compMap = new HashMap();
		versionFiles = new ArrayList(20);
		verReadQ = new JobQueue(this, 0);
		verIntgQ = new JobQueue(this, 1);
		archiveLoadQ = new JobQueue(this, 0);

		this.dynDiscDb = dynDiscDb;
		this.integrator = integrator;
	}

    /**
     * Writes version.xml as the first jar entry, then the latest components of each version file's
     * contributing packages. After the jar is closed, the same version.xml bytes are also written
     * as a plain file in the directory. An IOException propagates before that last step, and the
     * streams are still closed in finally.
     */
    public void writeDatabase(File cacheDirectory) throws IOException {

		JarOutputStream   jos = null;
            byte[] contents = null;

	String archiveName = getDefaultArchiveName();
		File jarFile = new File(cacheDirectory, archiveName);

		FileOutputStream fos = new FileOutputStream(jarFile);

	try
	{
            Manifest manifest = createNewManifest(archiveName);
            // A null manifest means the text could not be parsed, so the jar is written without
            // one.
            if (manifest != null)
            {
            	jos = new JarOutputStream(fos,manifest);
            }
            else
            {
            	jos = new JarOutputStream(fos);
            }

            totalCount = getSaveCount();
            StringBuffer sb = generateVersionFile();
            JarEntry jarEntry = new JarEntry("version.xml");
            jos.putNextEntry(jarEntry);
            contents = sb.toString().getBytes();
            jos.write(contents);

		Iterator it = versionFiles.iterator();
		while (it.hasNext()) {
			VersionFile vf = (VersionFile) it.next();
			saveFromVersionFile(vf,jos);
		}
	}
	catch (IOException ex) {
	    throw ex;
	}
	finally
	{
           if (jos != null)
           {
           jos.flush();
           jos.close();
           }
		fos.close();
      	  }

            // Reached only when the jar was written without an exception, since any exception
            // leaves the method before this line.
            writeVersionFile(cacheDirectory,contents);
    }

    /**
     * File.delete reports a missing file by returning false, and that result is ignored, so
     * removing an absent archive is silent.
     */
    public void removeDatabase(File cacheDirectory)
    {
    	String archiveName = getDefaultArchiveName();
	try
	{
    		File jarFile = new File(cacheDirectory, archiveName);
    	  	jarFile.delete();
	}
	catch (Exception ex)
	{
	    BootDebug.printStackTrace(ex);
	}
    }
    
	public String getDefaultArchiveName(){
		return this.DEFAULT_CNA_ARCHIVE;
	}

	/**
	 * Builds the manifest as text, with a timestamp and the archive name, and parses it back
	 * through Manifest(InputStream). It returns null if that parse throws, and writeDatabase then
	 * omits the manifest.
	 */
	private Manifest createNewManifest(String archiveName) {
		Manifest manifest = null;

		String dateString = null;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			dateString = fmt.format(new Date());
		}
		catch (Exception ex) {
			dateString = "Date Not Available";
		}

		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Manifest-Version: 1.0\n");
		sbuf.append("Comment: CPNM Client-Side-Install Archive\n");
		sbuf.append("Creation-Date: ").append(dateString).append("\n");
		sbuf.append("Archive-Name: ").append(archiveName).append("\n");

		InputStream is = null;
		try {
			is = new ByteArrayInputStream(sbuf.toString().getBytes("UTF-8"));
			manifest = new Manifest(is);
		}
		catch (IOException ex) {
			// ignore
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return manifest;
	}

	/**
	 * Packages that are not contributing are skipped, matching the selection made in
	 * generateVersionFile.
	 */
	private void saveFromVersionFile(VersionFile version, JarOutputStream jos) throws IOException {
		Iterator iter = version.getPackages().iterator();
		while (iter.hasNext()) {
			com.cisco.cpnm.boot.internal.Package pkg = (com.cisco.cpnm.boot.internal.Package) iter.next();

			if (pkg.isContributing()) {
				savePackage(pkg, jos);
			}
		}
	}

	/**
	 * Counts compMap values whose latest flag is set. For example, three names in the map, each
	 * holding a latest component, give 3.
	 */
	public int getSaveCount() {
		int count = 0;

		Iterator c_it = compMap.values().iterator();
		while (c_it.hasNext()) {

			Component cmp = (Component) c_it.next();

			if (cmp.isLatest()) {
				count++;
			}
		}
		return count;
	}

	private void savePackage(com.cisco.cpnm.boot.internal.Package pkg, JarOutputStream jos) throws IOException {
		Iterator iter = pkg.getArchives().iterator();
		while (iter.hasNext()) {
			Archive archive = (Archive) iter.next();
			saveArchive(archive, jos);
		}
	}

	/**
	 * Only components flagged latest are written, so a version displaced by replaceComponent is
	 * left out even though it remains in its archive's list.
	 */
	private void saveArchive(Archive archive, JarOutputStream jos) throws IOException {
		if (BootDebug.getDebug() > 0) {
			BootDebug.logln("Saving archive : " + archive.getName());
		}

		List list = archive.getComponents();
		if (list != null) {
			Iterator iter = archive.getComponents().iterator();
			while (iter.hasNext()) {
				Component cmp = (Component) iter.next();

				if (cmp.isLatest())
                {
                    saveComponent(cmp, jos);
				}
			}
		}
	}
 
	/**
	 * Names containing "meta-inf" in any case, such as "META-INF/MANIFEST.MF", are skipped. A
	 * component whose contents are null is neither written nor marked stored. saveCount still
	 * rises for both cases, so progress keeps advancing.
	 */
	private void saveComponent(Component cmp, JarOutputStream jos) throws IOException {

		String name = cmp.getName();

                // stop the meta-inf from getting written here
                if (name.toLowerCase().indexOf("meta-inf") == -1)
                {

		// May block until the component's archive has been loaded; see getContents.
		byte[] contents = getContents(cmp);
                     
		JarEntry jarEntry = new JarEntry(name);                
                   
		// The entry comment carries one fixed value for signed components and another for unsigned
		// ones.
		if (cmp.isSigned())
		{
                	jarEntry.setComment("101");
		} else {
  			jarEntry.setComment("201");
		}
                if (contents != null)
                {
                jos.putNextEntry(jarEntry);
                jos.write(contents);

                cmp.setStored(true);
                }

                }
		saveCount++;
		progressUpdate(saveCount, totalCount);
	}
	
	/**
	 * Only wraps the stream and queues it for reading; it returns at once, and waitForCompletion
	 * must be called before relying on the result.
	 */
	void integrateFile(URL filesystem, InputStream versionFile) {
		VersionFile file = new VersionFile(versionFile);
		verReadQ.submit(file, false);
	}

	void integrateFile(InstallContext context, InputStream versionFile) {
		VersionFile file = new VersionFile(versionFile);
		verReadQ.submit(file, false);
	}

	/**
	 * The file is always recorded, but only a file that parsed is handed to the integrator, which
	 * works against this database.
	 */
	void integrateFile(VersionFile versionFile) {
		boolean integrate = addVersionFile(versionFile);
		if (integrate) {
			integrator.integrateFile(versionFile, this);
		}
	}

	/**
	 * Drains the read queue before the integration queue, because read handlers are built with
	 * verIntgQ and may still add work to it.
	 */
	void waitForCompletion() {
		verReadQ.waitForCompletion();
		verIntgQ.waitForCompletion();
	}

	/**
	 * Returns a new list of every package of every recorded file, contributing or not, in file
	 * order.
	 */
	List getPackages() {
		List contrib = new ArrayList();

		Iterator verFiles = versionFiles.iterator();
		while (verFiles.hasNext()) {
			VersionFile verFile = (VersionFile) verFiles.next();
			Iterator pkgs = verFile.getPackages().iterator();
			while (pkgs.hasNext()) {
				com.cisco.cpnm.boot.internal.Package pkg = (com.cisco.cpnm.boot.internal.Package) pkgs.next();
				contrib.add(pkg);
			}
		}

		return contrib;
	}

	/**
	 * A null file is rejected without being recorded. A file with a parse exception is still
	 * recorded, so its packages appear in getPackages, but it returns false.
	 */
	boolean addVersionFile(VersionFile verFile) {
		if (verFile == null) {
			return false;
		}

		versionFiles.add(verFile);

		if (verFile.getParseException() != null) {
			return false;
		}
		else {
			parsedFileSeen = true;
			return true;
		}
	}

	int getStartupError() {
		if (!parsedFileSeen) {
			return StartupError.PARSE_ERROR;
		}
		else {
			return StartupError.NO_ERROR;
		}
	}


	/**
	 * Every component replaces any entry of the same name, whatever the versions, so the archive
	 * integrated last wins.
	 */
	void integrateWithoutChecking(Archive intgArchive) {
		if (BootDebug.getDebug() > 9) {
			BootDebug.logln("Integrating archive : " + intgArchive.getName());
		}

		List components = intgArchive.getComponents();
		if (components != null) {
			Iterator iter = components.iterator();
			while (iter.hasNext()) {
				Component component = (Component) iter.next();
				String compName = component.getName();
				Component existing = (Component) compMap.put(compName, component);
				replaceComponent(existing, component);
			}
		}
	}

	/**
	 * A component is added only if its name is absent or it is newer than the existing one. An
	 * equal or older component is ignored, and its latest flag is left untouched.
	 */
	void integrateWithChecking(Archive intgArchive) {
		if (BootDebug.getDebug() > 9) {
			BootDebug.logln("Integrating archive : " + intgArchive.getName());
		}

		List components = intgArchive.getComponents();
		if (components == null) {
			return;
		}
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			Component component = (Component) iter.next();
			String compName = component.getName();
			Component existing = (Component) compMap.get(compName);

			if (existing == null) {
				compMap.put(compName, component);
				replaceComponent(null, component);
			}
			else if (component.isNewerThan(existing)) {
				compMap.put(compName, component);
				replaceComponent(existing, component);
			}
		}
	}

	/**
	 * Moves the latest flag from the old component to the new one, then keeps dynamic discovery in
	 * step. If both marked-super lists are non-null and equal element by element, discovery is
	 * left as it is. Otherwise the old class is removed under its list and the new class is added
	 * under its own. When oldComp is null, only the add can happen.
	 */
	private void replaceComponent(Component oldComp, Component newComp) {

		ArrayList oldSuper = null;
		ArrayList newSuper = null;

		if (BootDebug.getDebug() > 0  && oldComp != null) {
			BootDebug.logln("Replacing : " + newComp.getName()); 
		}

		if (oldComp != null) {
			oldComp.setLatest(false);
			oldSuper = oldComp.getMarkedSuper();
		}

		newComp.setLatest(true);
		newSuper = newComp.getMarkedSuper();

		if (oldSuper != null) {
			if (oldSuper.equals(newSuper)) {
				return;
			}

			dynDiscDb.removeDiscovered(oldSuper, oldComp.getClassName());
		}
 
		if (newSuper != null) {
			dynDiscDb.addDiscovered(newSuper, newComp.getClassName());
		}
	}


	/**
	 * A binary name such as "a.b.C" is turned into "a/b/C.class". Contents are loaded first, so a
	 * null return covers both an unknown name and contents that could not be found. On success the
	 * Component itself is returned.
	 */
	ClassData getClassData(String name) {
		String classFilename = name.replace('.', '/') + ".class";

		Component component = (Component) compMap.get(classFilename);
		if (component == null) {
			return null;
		}

		byte[] bytecode = getContents(component);
		if (bytecode == null) {
			return null;
		}

		return component;
	}

	/**
	 * Here the name is used as the map key unchanged, and every call returns a fresh stream over
	 * the loaded bytes.
	 */
	InputStream getStream(String name) {
		Component component = (Component) compMap.get(name);
		if (component == null) {
			return null;
		}

		byte[] bytes = getContents(component);
		if (bytes == null) {
			return null;
		}

		return new ByteArrayInputStream(bytes);
	}
	
	protected boolean contains(String name) {
		return compMap.get(name) != null;
	}

	/**
	 * Cached bytes are returned at once, and a component already known to be missing returns null.
	 * Otherwise the owning archive is queued for loading and the caller waits on the component's
	 * monitor until one of the two flags is set.
	 */
	protected byte[] getContents(Component component) {
		synchronized (component) {
			if (component.isContentsLoaded()) {
				return component.getContents();
			}

			if (component.isContentsNotFound()) {
				return null;
			}

			Archive archive = component.getArchive();
			archiveLoadQ.submit(archive, false);

			do {
				try {
					// wait releases the component's monitor so the loading side can take it; the
					// loop re-checks the flags after every wakeup, including interrupts, which are
					// swallowed.
					component.wait();
				} catch (InterruptedException ie) {
					// ignore
				}
			} while (!component.isContentsLoaded() && !component.isContentsNotFound());

			return component.getContents();
		}
	}

	/**
	 * Picks the handler by queue identity and returns null for a queue this object did not create.
	 */
	@Override
	public JobHandler createHandler(JobQueue queue) {
		JobHandler handler = null;

		if (queue == verReadQ) {
			handler = new VersionReadHandler(verIntgQ);
		}
		else if (queue == verIntgQ) {
			handler = new VersionIntgHandler(this, integrator);
		}
		else if (queue == archiveLoadQ) {
			handler = new ArchiveLoadHandler();
		}

		return handler;
	}

	/**
	 * Sums the latest components over all packages of all recorded files, counting stored and
	 * unstored alike.
	 */
	public int getStoredCount() {
		int totalCount = 0;

		Iterator verFiles = versionFiles.iterator();
		while (verFiles.hasNext()) {
			VersionFile verFile = (VersionFile) verFiles.next();
			totalCount += totalCount(verFile, false);
		}

		return totalCount;
	}

	/**
	 * With unsavedOnly set, local packages are skipped and countArchive counts only latest
	 * components not yet stored.
	 */
	private int totalCount(VersionFile version, boolean unsavedOnly) {
		int count = 0;

		Iterator iter = version.getPackages().iterator();
		while (iter.hasNext()) {
			com.cisco.cpnm.boot.internal.Package pkg = (com.cisco.cpnm.boot.internal.Package) iter.next();

			if (unsavedOnly) {
				if (!pkg.isLocal()) {
					count += countPackage(pkg, unsavedOnly);
				}
			}
			else {
				count += countPackage(pkg, unsavedOnly);
			}
		}
		return count;
	}

	private int countPackage(com.cisco.cpnm.boot.internal.Package pkg, boolean unsavedOnly) {
		int count = 0;

		Iterator iter = pkg.getArchives().iterator();
		while (iter.hasNext()) {
			Archive archive = (Archive) iter.next();
			count += countArchive(archive, unsavedOnly);
		}
		return count;
	}

	/**
	 * For example, an archive of three components, two latest and one of those stored, gives 2
	 * with unsavedOnly false and 1 with it true.
	 */
	private int countArchive(Archive archive, boolean unsavedOnly) {
		int count = 0;

		List components = archive.getComponents();
		if (components == null) {
			return 0;
		}
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			Component cmp = (Component) iter.next();

			if (cmp.isLatest()) {
				if (unsavedOnly) {
					if (!cmp.isStored()) {
						++count;
					}
				}
				else {
					++count;
				}
			}
		}
		return count;
	}

        /**
         * The path is built by appending "/version.xml" to the given name, and the result of
         * delete is ignored.
         */
        public void deleteVersionFile(String repositoryName) {
            String versionFileName = repositoryName + "/version.xml";
            File version = new File(versionFileName);
            version.delete();
        }

        /**
         * Write errors are logged, not thrown, so writeDatabase completes even if this copy fails.
         */
        public void writeVersionFile(File directory, byte[] contents)
        {

            FileOutputStream fos = null;
            try
            {
                File versionFile = new File(directory, "/version.xml");
                fos = new FileOutputStream(versionFile);
                fos.write(contents);
            }
            catch (IOException ex)
            {
                BootDebug.printStackTrace(ex);
            }
            finally {
                try
                {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }


	/**
	 * Assembles the document as the XML declaration and opening root tag, then each contributing
	 * package's own XML, then the closing root tag.
	 */
	public StringBuffer generateVersionFile() {
		StringBuffer out = new StringBuffer();

		generatePrologue(out);
		generateVersionFile(out);
		generateEpilogue(out);

		return out;
	}

	private void generatePrologue(StringBuffer out) {

		int majVer = -1;

		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		out.append("<");
		out.append(VersionXml.VERSION_FILE);
		out.append(">\n");

		Iterator verFiles = versionFiles.iterator();
		while (verFiles.hasNext()) {
			VersionFile verFile = (VersionFile) verFiles.next();
			Iterator pkgs = verFile.getPackages().iterator();
			while (pkgs.hasNext()) {
				com.cisco.cpnm.boot.internal.Package pkg = (com.cisco.cpnm.boot.internal.Package) pkgs.next();
                        }
		}

	}

	public void generateVersionFile(StringBuffer out) {
		List pkgs = getPackages();

		Iterator iter = pkgs.iterator();
		while (iter.hasNext()) {
			com.cisco.cpnm.boot.internal.Package pkg = (com.cisco.cpnm.boot.internal.Package) iter.next();
			if (pkg.isContributing()) {
				pkg.generateVersionFile(out);
			}
		}
	}

	private void generateEpilogue(StringBuffer out) {
		out.append("</");
		out.append(VersionXml.VERSION_FILE);
		out.append(">\n");
	}
	
	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addBootEventListener(BootEventListener listener)
	{
		if(listener != null && !bootEventListeners.contains(listener))
			bootEventListeners.add(listener);
	}
	
	public void removeBootEventListener(BootEventListener listener)
	{
		if(listener != null && bootEventListeners.contains(listener))
			bootEventListeners.remove(listener);
	}

	/**
	 * Copies the listeners to an array first, so a listener can add or remove listeners during
	 * dispatch without disturbing the iteration.
	 */
	protected void distributeBootEvent(BootEvent bootEvent)
	{
		int size = bootEventListeners.size();
		if(size > 0)
		{
			BootEventListener[] bels = new BootEventListener[size];
			bels = (BootEventListener[])bootEventListeners.toArray(bels);
			for(int i = 0; i < bels.length; i++)
				bels[i].bootEventOccured(bootEvent);
		}
	}
	
	/**
	 * The count is capped at the total before it reaches any listener; for example, 12 of 10 is
	 * reported as 10 of 10.
	 */
	public void progressUpdate(int count, int total)
	{
		for(Iterator it = bootEventListeners.iterator(); it.hasNext();)
		{
			BootEventListener bel = (BootEventListener)it.next();
			if(count > total)
				count = total;
			bel.progressUpdate(count, total);
		}
	}
}
