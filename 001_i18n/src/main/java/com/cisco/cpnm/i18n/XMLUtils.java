package com.cisco.cpnm.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads Java XML properties files.
 */
class XMLUtils
{
    /**
     * Adds the entries of an XML properties file to the given properties; those already there
     * stay unless the file names them too.
     */
    static void load(Properties properties, InputStream is) throws IOException {
        Properties loaded = new Properties();
        loaded.loadFromXML(is);
        properties.putAll(loaded);
    }
}
