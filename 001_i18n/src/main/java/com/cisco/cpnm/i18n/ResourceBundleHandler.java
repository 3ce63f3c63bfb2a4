package com.cisco.cpnm.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * The one shared holder of the loaded XML resource bundles.
 */
public class ResourceBundleHandler
{
    private static final ResourceBundleHandler instance = new ResourceBundleHandler();

    private final XMLResourceBundle bundle = new XMLResourceBundle();

    private ResourceBundleHandler() {
    }

    public static ResourceBundleHandler getInstance() {
        return instance;
    }

    /**
     * Adds the bundle "prefix.xml" (or its locale's variant) to what is already loaded.
     */
    public static void loadResourceBundle(String keyStringPrefix) {
        instance.bundle.loadResourceBundle(keyStringPrefix);
    }

    /**
     * Returns the text for the key, or the key itself when no bundle holds it.
     */
    public String getString(String key) {
        if (key == null)
            return null;
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getCompoundString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
