/*
 * Wraps a parsed Package with installed, active and selected flags and a list of dependency
 * entries, and answers the PkgInfo queries mostly by delegating to the package. Two entries count
 * as equal when their id and version match. The installer-only checks walk the dependency graph
 * depth first, keeping a visited list so that cycles end. The external version comes from the
 * package's own value, or else from a version-like suffix after the last dash in the name.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.PkgInfo;
import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a package as a single class.
 * 
 * 
 */
public class PackageEntry 
    implements PkgInfo
{
    private Package     pkg;
    private boolean     active = false;
    private boolean     installed = false;
    private boolean     selected = false;
    /**
     * Direct dependencies as PackageEntry objects. addDependency keeps at most one entry for each
     * id and version.
     */
    private ArrayList   depPackages;

    // =========================================================
    // Constructor
    //
    public PackageEntry(Package pkg)
    {
	depPackages = new ArrayList();
	this.pkg = pkg;
    }
    
    public PackageEntry(VersionFile vf)
    {
	// Uses the version file's first package.
	this(vf.getFirstPackage());
    }
    
    /**
     * Linear scan using the id-and-version equals overload, so adding a duplicate does nothing.
     */
    public void addDependency(PackageEntry dep)
    {
	Iterator it = depPackages.iterator();
	while (it.hasNext()) {
	    PackageEntry pkg = (PackageEntry)it.next();
	    if (pkg.equals(dep)) {
		return;
	    }
	}
	depPackages.add(dep);
    }

    public boolean isInstalled()      { return installed; }
    public void setInstalled(boolean v) { installed = v; } 

    public boolean isActive()       
    {
	return active;
    }
    public void setActive(boolean v) { active = v; } 

    public boolean isVisible()      { return pkg.isVisible(); }
    public void setVisible(boolean v) { pkg.setVisible(v); } 

    public boolean isSelected()       {
        return selected;
    }
    public void setSelected(boolean v) { 
        selected = v; 
    } 

    // =========================================================
    // From PkgInfo

    public String getID()
    {
	return pkg.getID();
    }
    public String getName()
    {
	return pkg.getName();
    }
    public HashMap getProperties()
    {
	return pkg.getProperties();
    }
    public String getPackageUrl() { return pkg.getPackageUrl(); }
    /**
     * Unlike Package.isInstallerOnly, this also returns true when an uninstalled dependency, at
     * any depth, is installer-only.
     */
    public boolean isInstallerOnly()
    {
        ArrayList visitedList = new ArrayList();
        if( installerCheck(visitedList) == null)
	    return false;
	return true;
    }

    public String getInstaller()
    {
        ArrayList visitedList = new ArrayList();
        return installerCheck(visitedList);
    }

    /**
     * Returns the installerOnly text of the first uninstalled entry found depth first, checking
     * itself before its dependencies. An installed entry returns null and its dependencies are not
     * searched. For example, if A has no installer and depends on B (installed, "x") and C
     * (uninstalled, "setup"), the result is "setup". In a cycle A→B→A, the second visit of A
     * returns null.
     */
    private String installerCheck(ArrayList visitedList)
    {
        String installer = null;
        
        //No need to check if we've visited before
        if( inVisited(this, visitedList) == true)
                return null;
        
        //Add to the Visited 
        visitedList.add(this);
        
        //No need to checkif already installed
        if( installed == true)
                return null;
        
        //Check self
        if((installer = pkg.installerOnly() ) != null )
                return installer;
        
        //Check dependencies
        Iterator it = depPackages.iterator();
        while (it.hasNext()) {
                PackageEntry entry = (PackageEntry) it.next();
                if(( installer = entry.installerCheck(visitedList)) != null)
                        break;
        }
        
        //Installer required by a dependency, if any
        return installer;
    }

    /**
     * Membership is by id and version through equals(PackageEntry), not by object identity.
     */
    private boolean inVisited(PackageEntry entry, ArrayList visited)
    {
	Iterator it = visited.iterator();
	while (it.hasNext()) {
	    PackageEntry pkg = (PackageEntry)it.next();
	    if (entry.equals(pkg)) {
		return true;
	    }
	}
	return false;
    }
    public String getProperty(String key)
    {
	String value = null;
	HashMap properties = getProperties();
	if ( properties != null )
	    value = (String)properties.get(key);
	return value;
    }
    public Set getPropertyKeys()
    {
	Set keySet = null;
	HashMap properties = getProperties();
	if ( properties != null )
	    keySet = properties.keySet();
	return keySet;
    }
    public Collection getPropertyValues()
    {
	Collection values = null;
	HashMap properties = getProperties();
	if ( properties != null )
	    values = properties.values();
	return values;
    }
    
    public String getCatalogUrl()
    {
	return pkg.getCatalogUrl();
    }

    public Dependency getDependency()
    {
	return pkg.getDependency();
    }
    public long getInstallEstimate()
    {
	return pkg.getInstallEstimate();
    }

    // =========================================================
    // Class Specific methods

    public boolean equals(PackageEntry entry)
    {
	String entryId = entry.getID();
	VersionNumber entryVersion = entry.getVersion();
	return matches(entryId, entryVersion);
    }

    public boolean matches(String entryId, VersionNumber entryVersion)
    {
	String id = getID();
	VersionNumber version = getVersion();
	// entryId must be non-null, and the versions must compare equal through compareTo.
	if (entryId.equals(id) && entryVersion.compareTo(version)==0) {
	    return true;
	}
	return false;
    }

    public String getDescription()
    {
	return pkg.getDescription();
    }
    public String getWhatsIn()
    {
	return pkg.getWhatsIn();
    }
    
    public String getCredits()
    {
	return pkg.getCredits();
    }

    public VersionNumber getVersion()
    {
	return pkg.getVersion();
    }
    
    public String getVersionString()
    {
	return getVersion().toString();
    }
    

    // From Package (parse rules)
    // 1)  Use the external version, if none exists then
    // 2)  parse "name" for "-<external_version>", if that
    //     doesn't exist then
    // 3)  return null
    public String getExternalVersion()
    {
	// Rule 1: an explicit external-version element wins. Otherwise the name is parsed.
	if ( pkg.getExternalVersion() != null )
	    return pkg.getExternalVersion();

	return getExternalVersionFromName();
    }
    private String getExternalVersionFromName()
    {
	String name = getName();
	// Uses the last dash. For example, "My Tool-2.0 (b)" gives "2.0 (b)". "Tool-Beta" gives null
	// because only lowercase letters are allowed, and "Tool-" gives an empty string. A null name
	// throws NullPointerException.
	int index = name.lastIndexOf('-');
	if ( index == -1 )
	    return null;
	// Check if string after '-' looks like a version.
	String version = name.substring(index + 1);
	int length = version.length();
	for (int i = 0; i < length; ++i) {
	    char ch = version.charAt(i);
	    if ((ch < '0' || ch > '9') && 
		(ch < 'a' || ch > 'z') && 
		ch != '(' && ch != ')' && ch != '.' && ch != ' ') {
		return null;
	    }
	}
	return version.trim();
    }

    /**
     * Return the name of the package without the external version suffix.
     * @return the name of the package.
     */
    public String getExternalName() {
	// Strips the suffix only when getExternalVersionFromName accepts it. For example, "My
	// Tool-2.0" gives "My Tool", but "My-Tool" stays whole because "Tool" has an uppercase letter.
	String name = getName();
	if (getExternalVersionFromName() != null) {
	    name = name.substring(0, name.lastIndexOf('-'));
	}
	return name.trim();
    }


    /** Print package dependency info
     */
    public void printDependencies() {
	BootDebug.log("Dependencies for : "+getID());
	// getInstaller runs a fresh graph walk each time, so this logs two walks when an installer is
	// found.
	if (getInstaller() != null){
	    BootDebug.logln(" [installer only]");
	    BootDebug.logln("  >> "+getInstaller());
	} else {
	    BootDebug.logln("");
	}
	Iterator it = depPackages.iterator();
	while (it.hasNext()) {
	    PackageEntry entry = (PackageEntry)it.next();
	    BootDebug.logln("  "+entry);
	}		
    }

    /**
     * Formats as id-version[flags]. For example, "core-2.1[ias*]" means installed, active,
     * selected and installer-only, and "u" replaces "i" when not installed. The star uses the
     * package's own flag, not the graph check.
     */
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append(getID());
	sb.append("-");
	sb.append(getVersionString());
	sb.append("[");
	if (installed)
	    sb.append("i");
	else
	    sb.append("u");
	if (active)
	    sb.append("a");
	if (selected)
	    sb.append("s");
	if (pkg.isInstallerOnly())
	    sb.append("*");
	sb.append("]");
	return sb.toString();
    }
}
