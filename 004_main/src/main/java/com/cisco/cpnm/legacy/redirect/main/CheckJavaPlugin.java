/*
 * Applet that reads the JVM's java.version and sorts it into one of three codes for its host page,
 * while a background thread repaints once a second until stop clears the thread field.
 */
package com.cisco.cpnm.legacy.redirect.main;

import java.applet.Applet;

public class CheckJavaPlugin extends Applet implements Runnable{
	CheckJavaPlugin checkjavaplugin;
    volatile Thread jpthread = null;
	private String java_plugin_version = System.getProperty("java.version");
	public void run(){
		// The loop exits once stop sets jpthread to null, because the current thread then no
		// longer matches it.
		while (Thread.currentThread() == jpthread) {
	    	repaint();
	    	try { 
				Thread.sleep(1000);
	    	} catch (Exception e) { }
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
		jpthread = null;
	}
	public void paint() {
	}
	// Returns 1 for 1.3.1/1.4.0, 3 for 1.4.1/1.3.0, otherwise 2.
	public int checkJavaPluginSupport(){
		String versionText = "Version 1.3.1, or 1.4";
		int matchedVersion = 1;
		int noMatch = 2;
		int altMatch = 3;
		String version = System.getProperty("java.version");
		java_plugin_version = version;
		// These are substring tests, so a version such as "1.4.0_01" also returns 1.
		if (version.indexOf("1.3.1") != -1 || version.indexOf("1.4.0") != -1){
			return matchedVersion;
	    } else if (version.indexOf("1.4.1") != -1 || version.indexOf("1.3.0") != -1){
	    	return altMatch; 
	    }
		return noMatch;
	}
	public String getJavaPluginVersion(){
		return System.getProperty("java.version");
	}
	
	
	
}
