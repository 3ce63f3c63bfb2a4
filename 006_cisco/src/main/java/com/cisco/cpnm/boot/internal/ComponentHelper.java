/*
 * Serves the component database to outside callers through ComponentIF. It fetches the shared
 * ComponentDb from the boot applet on each call to build package info arrays, or to print an
 * indented package, archive and component listing. Installer creation and version output go to a
 * new InstallManager. As a BootEventListener it also relays boot events and progress counts to its
 * own listeners.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;
import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.external.ComponentIF;
import com.cisco.cpnm.boot.external.Installer;
import com.cisco.cpnm.boot.external.PkgInfo;
import com.cisco.cpnm.boot.internal.util.VersionNumber;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ComponentHelper implements ComponentIF, BootEventListener
{
	/**
	 * Source of the boot version and of the shared ComponentDb instance looked up in getPkgInfo
	 * and writeComponentInformation.
	 */
	private BootstrapApplet boot;
	private boolean saving = false;
	private BootEventListener progressCallback = null;
	private Vector bootEventListeners;
	private File lockFile = null;
	private FileChannel lockChannel = null;
	private FileLock lock = null;
	private RandomAccessFile rafFile = null;
	private boolean rebootRequired = false;
		
	public ComponentHelper(BootstrapApplet boot){
		this.boot = boot;
		bootEventListeners = new Vector();
	}
	
	public VersionNumber getBootVersion(){
		return boot.getBootVersion();
	}

	@Override
	public Installer createInstaller(){
		// Each call returns a separate InstallManager.
		return new InstallManager();
	}
	
	
	@Override
	public void addBootEventListener(BootEventListener listener)
	{
		if(listener != null && !bootEventListeners.contains(listener))
			bootEventListeners.add(listener);
	}
	
	@Override
	public void removeBootEventListener(BootEventListener listener)
	{
		if(listener != null && bootEventListeners.contains(listener))
			bootEventListeners.remove(listener);
	}	

	/**
	 * Dispatches over a copied array, so listeners may register or unregister during delivery.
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
	 * Hands an event of an install on to the listeners.
	 */
	public void bootEventOccured(BootEvent bootEvent)
	{
		distributeBootEvent(bootEvent);
	}

	/**
	 * Caps the count at the total before forwarding; for example, 7 of 5 is passed on as 5 of 5.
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
	
	@Override
	public PkgInfo[] getPkgInfo(){
		PkgInfo[] pkgInfo = null;
		
		ComponentDb cdb = (ComponentDb)boot.getInstance(ComponentDb.class);
		
		List d = cdb.getPackages();
		if (d != null){
			Object[] da = d.toArray();
			pkgInfo = new PkgInfo[da.length];
			for (int i = 0; i < da.length; i++){
				Package pkg = (Package)da[i];
				PackageEntry entry = new PackageEntry(pkg);
				pkgInfo[i] = entry;
			}
		}
		return pkgInfo;
	}

	/**
	 * Prints each package name, followed by " : description" when one exists. Its archives are
	 * indented by two spaces and their components by four, as "name [version]".
	 */
	@Override
	public void writeComponentInformation(PrintWriter pw)
	{
		int i =0;
		
		ComponentDb cdb = (ComponentDb)boot.getInstance(ComponentDb.class);
		List d = cdb.getPackages();
		if (d != null)
			writePackageInformation(d, pw);
	}

	private void writePackageInformation(List d, PrintWriter pw){
		Object[] da = d.toArray();
		for (int i = 0; i < da.length; i++){
			Package pkg = (Package)da[i];
			pw.print(pkg.getName());
			String desc = pkg.getDescription();
			if (desc != null)
			{
				pw.print(" : ");
				pw.println(desc);
			}
			else
				pw.println();
			
			List a = pkg.getArchives();
			if (a != null)
				writeArchiveInformation(a, pw);


		}
	}
	
	@Override
	public void writeVersionInformation(OutputStream output) throws BootException
    {
    	InstallManager install = new InstallManager();
    	install.writeVersionInformation(output);
    }
	
	private void writeArchiveInformation(List a, PrintWriter pw){
		Object[] aa = a.toArray();
		for (int j = 0; j < aa.length; j++){
			Archive archive = (Archive)aa[j];
			
			pw.print("  ");
			pw.println(archive.getName());

			List c = archive.getComponents();
			if (c != null)
				writeComponentInformation(c, pw);
		}
	}
		
	private void writeComponentInformation(List c, PrintWriter pw)
	{
		Object[] ca = c.toArray();
		for (int i = 0; i < ca.length; i++)
		{
			Component comp = (Component)ca[i];
			pw.print("    ");
			pw.print(comp.getName());
			pw.print(" [");
			pw.print(comp.getVersion());
			pw.println("]");
		}
	}
}
