package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;
import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.external.ComponentIF;
import com.cisco.cpnm.boot.external.Installer;
import com.cisco.cpnm.boot.external.PkgSet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.nio.channels.FileLock;
import java.util.Iterator;

/**
 * The Installer handed out by ComponentHelper. It offers the packages of the ComponentDb as
 * installed and those under ROOTDIR/packages as new, and installs a selection through Merge.
 * An install holds a FileLock on cache/install.lock, on which a starting boot waits.
 */
public class InstallManager implements Installer
{
    private static final String LOCK_FILE = "install.lock";

    private String rootDir;

    /**
     * The root is found as Merge finds it. Nothing here needs the ComponentDb, so the boot can
     * wait on the lock before discovery.
     */
    public InstallManager()
    {
        if ((rootDir = System.getProperty("ROOTDIR")) == null) {
            rootDir = System.getProperty("user.dir");
        }
    }

    /**
     * Blocks while another process holds the install lock. Without a cache directory no install
     * is running, since an install creates it before locking.
     */
    public void waitOnLock()
    {
        File cache = new File(rootDir, "cache");
        if (!cache.exists()) {
            return;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(new File(cache, LOCK_FILE), "rw");
            raf.getChannel().lock().release();
        } catch (IOException ex) {
            BootDebug.printStackTrace(ex);
        } finally {
            close(raf);
        }
    }

    /**
     * With getSelectionStatus the new packages start out selected, together with what they
     * depend on.
     */
    public PkgSet getAllPackages(boolean getSelectionStatus) throws BootException
    {
        PackageSet set = new PackageSet();

        ComponentDb cdb = (ComponentDb) BootstrapApplet.getInstance().getInstance(ComponentDb.class);
        Iterator it = cdb.getPackages().iterator();
        while (it.hasNext()) {
            Package pkg = (Package) it.next();
            PackageEntry entry = new PackageEntry(pkg);
            entry.setInstalled(true);
            entry.setActive(pkg.isContributing());
            set.add(entry);
        }

        try {
            it = new Merge().loadPackageInfo(rootDir).iterator();
        } catch (MalformedURLException ex) {
            throw new BootException(BootException.GENERAL, BootException.MALFORMED_URL, ex);
        }
        while (it.hasNext()) {
            Iterator pkgs = ((VersionFile) it.next()).getPackages().iterator();
            while (pkgs.hasNext()) {
                PackageEntry entry = new PackageEntry((Package) pkgs.next());
                if (!set.packageExists(entry)) {
                    set.add(entry);
                    if (getSelectionStatus) {
                        set.select(entry);
                    }
                }
            }
        }
        return set;
    }

    /**
     * Merge integrates the installed and the selected packages of the set from ROOTDIR/packages;
     * the cache holds them after the next start. The listeners added through ComponentIF hear the
     * progress of the cache's save, then SaveCompleteEvent, or SaveFailEvent when the install fails.
     */
    public void installSelectedPackages(PkgSet pkgSet) throws BootException
    {
        BootEventListener helper =
            (BootEventListener) BootstrapApplet.getInstance().getInstance(ComponentIF.class);
        boolean saved = false;
        File cache = new File(rootDir, "cache");
        RandomAccessFile raf = null;
        try {
            if (!pkgSet.validate()) {
                throw new BootException(BootException.GENERAL,
                                        "The selected packages cannot be installed together.");
            }
            cache.mkdirs();
            raf = new RandomAccessFile(new File(cache, LOCK_FILE), "rw");
            FileLock lock = raf.getChannel().tryLock();
            if (lock == null) {
                throw new BootException(BootException.GENERAL, BootException.SIMULTANEOUS_INSTALL,
                                        "Another installation is in progress.");
            }
            new Merge((PackageSet) pkgSet, helper).perform();
            saved = true;
        } catch (IOException ex) {
            throw new BootException(BootException.GENERAL, BootException.IO_EXCEPTION, ex);
        } finally {
            // closing the file releases the lock
            close(raf);
            helper.bootEventOccured(saved ? (BootEvent) new SaveCompleteEvent() : new SaveFailEvent());
        }
    }

    /**
     * Writes the version file of the cache as the ComponentDb holds it.
     */
    public void writeVersionInformation(OutputStream output) throws BootException
    {
        ComponentDb cdb = (ComponentDb) BootstrapApplet.getInstance().getInstance(ComponentDb.class);
        try {
            output.write(cdb.generateVersionFile().toString().getBytes("UTF-8"));
            output.flush();
        } catch (IOException ex) {
            throw new BootException(BootException.GENERAL, BootException.IO_EXCEPTION, ex);
        }
    }

    private void close(RandomAccessFile raf)
    {
        try {
            if (raf != null) {
                raf.close();
            }
        } catch (IOException ex) {
            BootDebug.printStackTrace(ex);
        }
    }
}
