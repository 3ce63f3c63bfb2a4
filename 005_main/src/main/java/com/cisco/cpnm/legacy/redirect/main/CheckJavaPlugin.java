package com.cisco.cpnm.legacy.redirect.main;

import java.applet.Applet;

public class CheckJavaPlugin extends Applet 
		implements Runnable {
	CheckJavaPlugin checkjavaplugin;

	volatile Thread jpthread = null;
	
	private String java_plugin_version =
		System.getProperty("java.version");
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Loops only while this thread is the one held in jpthread; replacing or clearing jpthread
		// ends it after the current sleep.
		while (Thread.currentThread() == jpthread) {
			repaint();
			try {
				Thread.currentThread();
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	public void init() {
	
	}

	public void start() {
		if (jpthread == null) {
			jpthread = new Thread(this);
			jpthread.start();
		}
		paint();
	}

	public void stop() {
		// Ends the repaint loop; the next start() makes a new thread.
		jpthread = null;
	}
	
	public void paint() {
	}

	public CheckJavaPlugin() {
		super();
	}
	/*
	 * Return an integer representing Java plug-in support.
	 */
	public int checkJavaPluginSupport(){
	    final String required_version="Version 1.3.1, or 1.4";
	    final int SUPPORTED = 1;
	    final int NOT_SUPPORTED = 2;
	    final int INSTALLED_BUT_VERSION_NOT_SUPPORTED = 3;
	    // Stays 2 when nothing matches, e.g. "1.2.2".
	    int pluginStatus=NOT_SUPPORTED;
	    String version = System.getProperty("java.version");
	    java_plugin_version = version;
		// Substring matches anywhere in the version, so "1.4.0_01" counts as supported, while
		// "1.4.2" falls through to the later "1.4" test and yields 3.
		if ((version.indexOf("1.3.1") == -1) &&
			( version.indexOf("1.4.0") == -1))
		{
			// a Java version is present, but not one of the supported ones
			if (version.indexOf("1.4.1") != -1 || version.indexOf("1.3.0") != -1)
				pluginStatus = INSTALLED_BUT_VERSION_NOT_SUPPORTED;
			else if (version.indexOf("1.6") != -1 || version.indexOf("1.5") != -1 ||version.indexOf("1.4") != -1)
				pluginStatus = INSTALLED_BUT_VERSION_NOT_SUPPORTED;
		}
		else
			pluginStatus = SUPPORTED;
	    return pluginStatus;
	}

	// get the installed java plug-in's version
	public String getJavaPluginVersion(){
	    return System.getProperty("java.version");
	}
}
