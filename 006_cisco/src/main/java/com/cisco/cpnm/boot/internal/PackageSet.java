/*
 * Holds the package entries of an install session in insertion order. It tracks which entries are
 * selected, resolves each entry's dependency URLs to entries in the same set, and keeps a running
 * install-size total. add rejects id/version duplicates, then refreshes the total and relinks
 * dependencies across all entries. select and deselect change an entry's flag and the flags of its
 * direct dependencies, recomputing the total each time. validate then requires one shared major
 * version among selected and installed entries, met dependencies, and no installer-only package;
 * the query methods return filtered snapshots, except packages, which iterates the live list.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.external.PkgInfo;
import com.cisco.cpnm.boot.external.PkgSet;
import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageSet implements PkgSet
{
    // for install
    private long installEstimate = 0;
    /**
     * Raw list of PackageEntry objects in insertion order; every method casts its elements to
     * PackageEntry, so only entries that came through add belong here.
     */
    private ArrayList pkgList = new ArrayList();
    
    /**
     * An entry whose id and version already match a stored entry is silently ignored, so a
     * duplicate neither replaces the stored entry nor changes its flags.
     */
    public void add(PackageEntry entry) 
    {
         if (!packageExists(entry))
        {
            pkgList.add(entry);
            // The total is recomputed before relinking, so an entry that arrives already selected
            // counts at once.
            updateInstallEstimate();
            // Relinking scans every entry, not just the new one, so an earlier entry whose
            // dependency was not yet present picks it up once that dependency is added.
            updateDependencyList();
        }
    }
    /**
     * Iterates the backing list itself, so calling add while this iterator is in use makes its
     * next step throw ConcurrentModificationException.
     */
    public Iterator packages()
    {
        return pkgList.iterator();
    }         
    
    public void select(PkgInfo entry)
    {
        PackageEntry e = (PackageEntry) entry;

        // Installed entries are left alone: selecting one sets no flag, pulls in no dependencies
        // and leaves the total unchanged.
        if (e.isInstalled() == false)
        {
            e.setSelected(true);
            // Only direct dependencies are selected here; dependencies of those dependencies are
            // not followed.
            selectDependencies((PackageEntry) entry);
            updateInstallEstimate();
        }
    }
    
    public void deselect(PkgInfo entry)
    {
        ((PackageEntry)entry).setSelected(false);
        // Clearing the dependencies and then reselecting those of every still-selected entry keeps
        // shared ones: if A and B both need C, deselecting A clears C, and the pass over B sets it
        // again.
        deselectDependencies((PackageEntry)entry);
        selectAllDependencies();
        updateInstallEstimate();
    }
    
    private void selectDependencies(PackageEntry entry)
    {
        Dependency dependencies = entry.getDependency();
        // a package without <dep>, or a <dep> without <url>, has no dependencies
        if (dependencies == null || dependencies.getDependencies() == null) return;
        List depList = dependencies.getDependencies();
        Iterator it = depList.iterator();
        while(it.hasNext())
        {
            URL dep = (URL)it.next();
            String fullname = dep.getFile();
            // The URL's file part is cut at its last slash, then split at the first hyphen:
            // '/pkgs/core-2.1.0' gives id 'core' and version '2.1.0'. A name with no hyphen makes
            // substring(0, -1) throw StringIndexOutOfBoundsException.
            String shortname = fullname.substring(fullname.lastIndexOf('/')+1);
            String id = shortname.substring(0,shortname.indexOf('-'));
            String version = shortname.substring(shortname.indexOf('-')+1);
            PackageEntry search = getPackageEntry(id,version);
            // Dependencies not found in the set are skipped, and installed ones keep their flag.
            if((search != null) && (!search.isInstalled()))
            {
                search.setSelected(true);
            }
        }
    }
    
    /**
     * Clears the flag of each direct dependency found in the set and not installed, even when
     * another selected entry still needs it; deselect restores those afterwards.
     */
    private void deselectDependencies(PackageEntry entry)
    {
        Dependency dependencies = entry.getDependency();
        if (dependencies == null || dependencies.getDependencies() == null) return;
        List depList = dependencies.getDependencies();
        Iterator it = depList.iterator();
        while(it.hasNext())
        {
            URL dep = (URL)it.next();
            String fullname = dep.getFile();
            String shortname = fullname.substring(fullname.lastIndexOf('/')+1);
            String id = shortname.substring(0,shortname.indexOf('-'));
            String version = shortname.substring(shortname.indexOf('-')+1);
            PackageEntry search = getPackageEntry(id,version);
            if((search != null) && (!search.isInstalled()))
            {
                search.setSelected(false);
            }
       }
    }
    
    /**
     * Reapplies the direct dependencies of every selected entry in list order. An entry selected
     * during this pass that lies later in the list is visited in turn, so its dependencies are set
     * too, but earlier ones are not revisited.
     */
    private void selectAllDependencies()
    {
       Iterator it = pkgList.iterator();
       while(it.hasNext())
       {
          PackageEntry entry = (PackageEntry)it.next();
          if(entry.isSelected())
          {
             this.selectDependencies(entry);
          }
       }
    }
    
    /**
     * The three checks run in order, so a major-version conflict or an unmet dependency returns
     * false before the installer-only check can throw.
     */
    public boolean validate() throws BootException
    {
       // -1 means no entry has been seen yet; the first selected or installed entry sets the
       // reference. Example: majors 3, 3, 4 return false at the third entry.
       int majorVersion = -1;
       
       // first, check that the major versions all agree
       Iterator it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageEntry entry = (PackageEntry) it.next();
            if (!(entry.isSelected() || entry.isInstalled()))
            {
                continue;
            }
            int version = entry.getVersion().getMajor();
            if (majorVersion == -1)
            {
                majorVersion = version;
            }
            else
            {
                if (majorVersion != version)
                {
                    return false;
                }
            }
        }
       
       // second, check that all dependencies are met
       it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageEntry entry = (PackageEntry) it.next();
            // Dependencies are checked only for selected entries; installed entries are not
            // checked.
            if (!entry.isSelected())
            {
                continue;
            }
            if (!dependenciesSatisfied(entry.getDependency()))
            {
                return false;
            }
        }
        
        // third, check for installer-only packages
        it = pkgList.iterator();
        while(it.hasNext())
        {
            PackageEntry entry = (PackageEntry)it.next();
            // Every entry is checked here, selected or not, so merely holding an installer-only
            // package throws BootException.
            if(entry.isInstallerOnly() == true)
            {
                System.out.println("Installer only found!");
                throw new BootException(BootException.CORRUPTED_INSTALL,BootException.INSTALLER_ONLY,"The supplied package set contains an 'installer only' package.");
            }
        }
        return true;
    }
    
    /* 
       returns true when every dependency is installed or selected, or when there are none;
       returns false on the first dependency that is missing from the package set or is neither
       installed nor selected
       */
    private boolean dependenciesSatisfied(Dependency dependencies)
    {
        if (dependencies == null || dependencies.getDependencies() == null) return true;
        List depList = dependencies.getDependencies();
        Iterator it = depList.iterator();
        while(it.hasNext())
        {
            URL dep = (URL)it.next();
            String fullname = dep.getFile();
            String shortname = fullname.substring(fullname.lastIndexOf('/')+1);
            String id = shortname.substring(0,shortname.indexOf('-'));
            String version = shortname.substring(shortname.indexOf('-')+1);
            // Uses the same id/version split as selectDependencies, with the same exception for a
            // name without a hyphen.
            PackageEntry search = getPackageEntry(id,version);
            if(search == null)
            {
                // dependent package doesn't exist in package set
                return false;
            }
        else
        {
            if(!search.isInstalled() && !search.isSelected())
                // return false on first occurance of a package neither installed nor selected
            {
                return false;
            }
        }
        }
        return true;
    }
    
    /**
     * Links each entry to the entries its dependency URLs name, skipping URLs with no match yet.
     * Every call revisits all entries, so addDependency is handed the same targets again on each
     * add.
     */
    private void updateDependencyList()
    {
        
        Iterator packages = pkgList.iterator();
        while(packages.hasNext())
        {
            PackageEntry pkg = (PackageEntry)packages.next();
            Dependency dependencies = pkg.getDependency();
            if (dependencies == null || dependencies.getDependencies() == null) continue;
            List depList = dependencies.getDependencies();
            Iterator it = depList.iterator();
            while(it.hasNext())
            {
                URL dep = (URL)it.next();
                String fullname = dep.getFile();
                String shortname = fullname.substring(fullname.lastIndexOf('/')+1);
                String id = shortname.substring(0,shortname.indexOf('-'));
                String version = shortname.substring(shortname.indexOf('-')+1);
                PackageEntry search = getPackageEntry(id,version);
                if(search != null)
                {
                    pkg.addDependency(search);
                }
            }
        }
    }
    
    private void updateInstallEstimate()
    {
        // Recomputed from zero rather than adjusted: selected estimates of 100 and 250 give 350,
        // and unselected entries add nothing.
        installEstimate = 0;
        Iterator it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageEntry entry = (PackageEntry) it.next();
            if (entry.isSelected())
            {
                installEstimate += entry.getInstallEstimate();
            }
        }
    }

    public long getInstallEstimate()
    {
        return installEstimate;               
    }
    
    public boolean packageExists(PackageEntry entry)
    {
        // Both overloads reduce to the id/version search below.
        return packageExists(entry.getID(), entry.getVersion());
    }

    public boolean packageExists(Package pkg)
    {
        return packageExists(pkg.getID(), pkg.getVersion());
    }

    /**
     * 
     * Returns true if there is a package within the packageset that matches the id and version number.
     */
    public boolean packageExists(String id, VersionNumber version)
    {
        Iterator it = pkgList.iterator();
        while (it.hasNext())
        {
           PackageEntry value = (PackageEntry) it.next();
           if (value.matches(id, version)) {
               return true;
           }
        }
        return false;
    }
    
    /**
     * Linear search that returns the first entry whose matches accepts the id and version, or null
     * when none does.
     */
    public PackageEntry getPackageEntry(String id, VersionNumber version) 
    {
        Iterator it = pkgList.iterator();
        while (it.hasNext())
        {
           PackageEntry value = (PackageEntry) it.next();
           if (value.matches(id, version)) {
               return value;
           }
        }
        return null;        
    }
    
    public PackageEntry getPackageEntry(String id, String version)
    {
        // Turns a version string from a dependency URL into a VersionNumber for the same search.
        VersionNumber vn = new VersionNumber(version);
        return getPackageEntry(id, vn);
    }
    
    /**
     * Entries that are neither installed nor hidden, collected into a fresh list, so later changes
     * to the set don't affect the returned iterator.
     */
    public Iterator getNew()
    {
        List newPkgs = new ArrayList();
        Iterator allPkgsIter = packages();
        while(allPkgsIter.hasNext())
        {
            PkgInfo currPkg = (PkgInfo)allPkgsIter.next();
            if((!currPkg.isInstalled()) && currPkg.isVisible())
            {
                newPkgs.add(currPkg);
            }
        }
        return newPkgs.iterator();         
    }
    
    /**
     * First installed entry with this id, whatever its version or visibility; a null id throws
     * NullPointerException.
     */
    public PkgInfo getInstalled(String id)
    {
        Iterator allPkgsIter = packages();
        while(allPkgsIter.hasNext())
        {
            PkgInfo currPkg = (PkgInfo)allPkgsIter.next();
            if(id.equals(currPkg.getID()) && currPkg.isInstalled())
            {
                return currPkg;
            }
        }
        return null;
    }
    
    public Iterator getInstalled()
    {
        List instPkgs = new ArrayList();
        Iterator allPkgsIter = packages();
        while(allPkgsIter.hasNext())
        {
            PkgInfo currPkg = (PkgInfo)allPkgsIter.next();
            if(currPkg.isInstalled() && currPkg.isVisible())
            {
                instPkgs.add(currPkg);
            }
        }
        return instPkgs.iterator();         
    }
    
    /**
     * Selected entries regardless of visibility, including dependencies flagged by select and
     * deselect, as a snapshot.
     */
    public Iterator getSelected()
    {
        List selectedPkgs = new ArrayList();
        Iterator allPkgsIter = packages();
        while(allPkgsIter.hasNext())
        {
            PkgInfo currPkg = (PkgInfo)allPkgsIter.next();
            if(currPkg.isSelected())
            {
                selectedPkgs.add(currPkg);
            }
        }
        return selectedPkgs.iterator();         
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PackageSet(");
        Iterator it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageEntry entry = (PackageEntry) it.next();
            sb.append(entry);
            if (it.hasNext())
            {
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
