/*
 * Lists all packages and installs a chosen set, throwing BootException on failure.
 */
package com.cisco.cpnm.boot.external;

public interface Installer
{
    public PkgSet getAllPackages(boolean getSelectionStatus) throws BootException;

    public void installSelectedPackages(PkgSet pkgSet) throws BootException;
}
