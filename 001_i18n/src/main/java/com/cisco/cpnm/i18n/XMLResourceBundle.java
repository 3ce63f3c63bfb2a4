package com.cisco.cpnm.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A class for loading xml resource bundles
 * 
 */
class XMLResourceBundle extends ResourceBundle
{
	/**
	 * Every loadResourceBundle call adds into this one object, and nothing in this class clears
	 * it.
	 */
	private Properties properties = new Properties( );
    
    public XMLResourceBundle() {
    }
    
    /**
     * Parse and read errors are only printed, so entries loaded earlier stay in place.
     */
    private void loadFromStream(InputStream is) {
    	try {
			XMLUtils.load(properties, is );
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e ) {
			e.printStackTrace();
		} 
    }

    /**
     * Convenience routine for loadResourceBundle( keyStringPrefix, Locale.getDefault() ).
     * Loads the resource bundles corresponding to keyStringPrefix and the default locale
     * through the class loader.
     * @param keyStringPrefix	prefix for the resource bundle file
     */
    public void loadResourceBundle(String keyStringPrefix) {
    	loadResourceBundle(keyStringPrefix, Locale.getDefault());
    }
    
    /**
     * Loads the resource bundles corresponding to keyStringPrefix and locale
     * through the class loader.
     * @param keyStringPrefix the prefix for the resource bundle file
     * @param locale the Locale object for this resource bundle
     */
    
    public void loadResourceBundle(String keyStringPrefix, Locale locale) {
    	// use the current classloader to find the resource and load its
    	// entries incrementally into the properties.
    	ClassLoader classLoader = this.getClass().getClassLoader();
    	String propertyFileName = getFullResourceBundleName(keyStringPrefix, locale);
    	URL resource = classLoader.getResource(propertyFileName);
    	// The only fallback is the bare "prefix.xml". A missing "prefix_fr_CA.xml" never falls
    	// back to "prefix_fr.xml".
    	if (resource == null)
    		// not found, try to find default resource.
    		resource = classLoader.getResource(getDefaultResourceBundleName(keyStringPrefix));
    		
    	// A missing file returns silently to the caller, leaving the bundle unchanged.
    	if ( resource == null ) {
    		System.err.println("resource bundle file:" + keyStringPrefix + " not found.");
    		return;
    	}
    		
    	InputStream is = null;
    	try {
	    	URLConnection conn = resource.openConnection();
	    	is = conn.getInputStream();
	    	loadFromStream(is);

    	} catch ( IOException e ) {
    		e.printStackTrace();
    	} finally {
    		// is stays null when openConnection or getInputStream throws.
    		if ( is != null ) {
    			try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

    private String getFullResourceBundleName( String keyStringPrefix, Locale locale ) {
        String name = keyStringPrefix;
        
        String localeStr = locale.toString();
        // Locale("fr", "CA") gives "prefix_fr_CA.xml". A locale with only a variant "X" gives
        // "prefix___X.xml", since toString() is then empty.
        if ( localeStr.length() > 0 )
        	name += "_" + locale;
        else if ( locale.getVariant().length() > 0 )
        	name += "___" + locale.getVariant();
		
        name += ".xml";        
        return name;
    }
    
    private String getDefaultResourceBundleName( String keyStringPrefix ) {
        return keyStringPrefix + ".xml";
    }
    

    public Enumeration getKeys() {
    	return properties.keys();
    }
    
    /**
     * A missing key returns null, so ResourceBundle.getObject tries the parent and then throws
     * MissingResourceException.
     */
    protected Object handleGetObject(String key) {
    	return properties.getProperty( key );
    }

    // Test code    
    public static void main(String[] args) {
        XMLResourceBundle xmlRB = new XMLResourceBundle();
        long  time1 = System.currentTimeMillis();
        for ( int i = 0; i < 10; i++ )
            xmlRB.loadResourceBundle("com/cisco/cpnm/frmwrk/gen/i18n/autoTrialRB_" + i);
        long time2 = System.currentTimeMillis();
        
       
        xmlRB.getKeys();
        int count = 0;
        System.out.println("Total key/value pairs: with time:" + (time2 - time1));
    }
}
