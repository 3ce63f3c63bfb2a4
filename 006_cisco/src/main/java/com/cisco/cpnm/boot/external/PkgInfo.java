package com.cisco.cpnm.boot.external;

import java.util.Collection;
import java.util.Set;

public interface PkgInfo
{
    /**
     * Retrieve the package ID.
     *
     * @return the assigned constant ID string.
     */
    public String getID();

    /**
     * Retrieve the version of the package.
     *
     * @return package version
     */
    public String getVersionString();

    /**
     * Retrieve the external representation of the version.
     */
    public String getExternalVersion();

    /**
     * Retrieve the external name of the package.
     */
    public String getExternalName();

    /**
     * Retrieve the internal name of the package
     * 
     * @return package name
     */
    public String getName();

    /**
     * Retrieve the description of the package.
     *
     * @return package description
     */
    public String getDescription();

    /**
     * Retrieve the "What's In" info for the package (if any).
     *
     * @return package whats in info
     */
    public String getWhatsIn();

    /**
     * Retrieve the "Property" for the package (if any).
     *
     * @param propertyName name of the property
     * @return package property
     */    
    public String getProperty(String propertyName);

    /**
     * Retrieve the set of "Property" key names for the package (if any).
     *
     * @return Set of keys for all the properties, or null
     */    
    public Set getPropertyKeys();

    /**
     * Retrieve the collection of "Property" values for the package (if any).
     *
     * @return List of all the property values, or null
     */
    public Collection getPropertyValues();    

    /**
     * Retrieve the "activeness" of the package.
     *
     * @return boolean true if active
     */
    public boolean isActive();

    /**
     * Retrieve the visibility of the package
     *
     * @return boolean true if visible
     */
    public boolean isVisible();

    /**
     * Return if the component is installed locally
     *
     * @return true if installed
     */
    public boolean isInstalled();

    /**
     * Return whether this component is selected for installation
     *
     * @return true if selected
     */
    public boolean isSelected();

    /**
     * Return whether this component is part of the installer bundle only
     *
     * @return true if installer bundle
     */
    public boolean isInstallerOnly();

    /**
     * Retrieve the installer agreement for the package (if any).
     *
     * @return package installer agreement
     */
    public String getInstaller();

    /**
     * Retrieve the credits for the package (if any).
     *
     * @return package credits
     */
    public String getCredits();
}
