package com.cisco.cpnm.boot.external;

import java.util.Iterator;

/**
 * The set of packages an Installer offers: the installed ones and the new ones found with them.
 */
public interface PkgSet
{
    /**
     * @return an Iterator over all PkgInfo entries of the set
     */
    public Iterator packages();

    /**
     * Select a package, and the packages it depends on, for installation.
     */
    public void select(PkgInfo entry);

    /**
     * Deselect a package, and the packages it depends on unless another selected package needs
     * them.
     */
    public void deselect(PkgInfo entry);

    /**
     * Check that the selected and installed packages agree on their major version and that each
     * selected package's dependencies are met.
     *
     * @return true if the selection can be installed
     */
    public boolean validate() throws BootException;

    /**
     * @return the installed size of the selected packages
     */
    public long getInstallEstimate();

    /**
     * @return an Iterator over the visible packages that are not installed
     */
    public Iterator getNew();

    /**
     * @return an Iterator over the visible installed packages
     */
    public Iterator getInstalled();

    /**
     * @return the installed package with this ID, or null
     */
    public PkgInfo getInstalled(String id);

    /**
     * @return an Iterator over the selected packages
     */
    public Iterator getSelected();
}
