/*
 * Shared CharString constants for the element and attribute names used in the version and catalog
 * XML. Code that implements or references this interface uses these constants in place of string
 * literals. Interface fields are implicitly public static final, so each constant is a single
 * instance created when the interface is initialized.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.xmllite.CharString;

/**
 * Contains the mapping of the version XML elements for Bootstrap
 * 
 */
public interface VersionXml {
	
    /**
     * The catalog and version file tags are the short strings "cf" and "vf", not their constant
     * names.
     */
    public static final CharString 	CATALOG_FILE = new CharString("cf");
    public static final CharString 	VERSION_FILE = new CharString("vf");
    public static final CharString 	PACKAGE = new CharString("package");
    public static final CharString 	ARCHIVE = new CharString("archive");
    public static final CharString 	COMPONENT = new CharString("component");
    public static final CharString 	ID = new CharString("id");
    public static final CharString 	NAME = new CharString("name");
    public static final CharString 	DESCRIPTION = new CharString("description");
    public static final CharString 	WHATS_IN = new CharString("whatsin");
    public static final CharString 	DATE = new CharString("date");
    public static final CharString 	COUNT = new CharString("count");
    public static final CharString 	EXTENSION = new CharString("ext");
    public static final CharString 	VERSION = new CharString("version");
    public static final CharString 	SIZE = new CharString("size");
    /**
     * Several tags are abbreviated relative to the constant name: DEPENDENCY is "dep" and
     * EXTENSION is "ext".
     */
    public static final CharString 	DEPENDENCY = new CharString("dep");
    public static final CharString 	VISIBLE = new CharString("visible");
    public static final CharString 	CREDITS = new CharString("credits");
    public static final CharString 	JAVAPATH = new CharString("javapath");
    public static final CharString 	CLASSPATH = new CharString("classpath");
    public static final CharString 	URL = new CharString("url");
    public static final CharString 	PROPERTIES = new CharString("properties");
    public static final CharString 	PROPERTY = new CharString("property");
    public static final CharString 	VALUE = new CharString("value");
    /**
     * The constant name differs from its tag text "installer", so a search for the constant name
     * will not match the XML.
     */
    public static final CharString 	INSTALLER_ONLY = new CharString("installer");
    public static final CharString 	CATALOG_URL = new CharString("catalogurl");
    public static final CharString 	PACKAGE_URL = new CharString("packageurl");

	public static final CharString INSTALLED_SIZE = new CharString("installedsize");
	public static final CharString EXTERNAL_VERSION = new CharString("externalversion");
	/**
	 * The tag text is "super", which differs from the constant name.
	 */
	public static final CharString MARKED_SUPER = new CharString("super");

}
