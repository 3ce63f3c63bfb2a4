/*
 * Declares a component's operations: boot event listener registration, creating an Installer,
 * writing component and version information, and listing package info.
 */
package com.cisco.cpnm.boot.external;

import java.io.OutputStream;
import java.io.PrintWriter;

public interface ComponentIF
{
    public void addBootEventListener(BootEventListener listener);

    public void removeBootEventListener(BootEventListener listener);

    public Installer createInstaller();

    public void writeComponentInformation(PrintWriter pw);

    public void writeVersionInformation(OutputStream os) throws BootException;

    public PkgInfo[] getPkgInfo();
}
