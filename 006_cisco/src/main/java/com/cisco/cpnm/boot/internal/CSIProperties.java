/*
 * Keeps client side install settings, an enabled flag and a repository path, in a properties file
 * in the user's home directory. The constructor builds the path and loads the file at once;
 * setters change only memory until save writes the file back, which creates it if absent.
 */
package com.cisco.cpnm.boot.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class CSIProperties extends Properties
{
    private static final String CSI_PROPERTIES_FILE = ".cms_csi.cfg";
    private boolean existed = false;
    private String propertyFile;

    public CSIProperties()
    {
        StringBuffer filename = new StringBuffer();
        filename.append(System.getProperty("user.home"));
        filename.append(System.getProperty("file.separator"));
        filename.append(CSI_PROPERTIES_FILE);
        propertyFile = filename.toString();
        load();
    }

    //return whether the properties file was found and loaded
    public boolean existed()
    {
        return existed;
    }

    public boolean isEnabled()
    {
        // Any value other than true, ignoring case, reads as false, including a missing key.
        Boolean enabled = new Boolean(getProperty("enabled", "false"));
        return enabled.booleanValue();
    }

    public void setEnabled(boolean enabled)
    {
        if (enabled) {
            setProperty("enabled", "true");
        }
        else {
            setProperty("enabled", "false");
        }
    }

    public String getRepository()
    {
        return getProperty("repository");
    }

    public void setRepository(String repository)
    {
        setProperty("repository", repository);
    }

    public String getPropertyFileName()
    {
        return propertyFile;
    }

    private void load()
    {
        try {
            FileInputStream inStream = new FileInputStream(new File(propertyFile));
            try {
                load(inStream);
                // Set only after a full load; a failed read leaves it false.
                existed = true;
            }
            finally {
                inStream.close();
            }
        }
        catch (IOException ex) {
            // Defaults are filled only when the file is missing or unreadable, and only for keys
            // not already set, so a partial load keeps what was read.
            if (getProperty("enabled") == null) {
                setProperty("enabled", "false");
            }
            if (getProperty("repository") == null) {
                setProperty("repository", getDefaultRepositoryName());
            }
            existed = false;
        }
    }

    public String getDefaultRepositoryName()
    {
        StringBuffer repository = new StringBuffer();
        repository.append(System.getProperty("user.home"));
        // Always uses a forward slash, unlike the file separator used for the properties file
        // path.
        repository.append("/CiscoCMS");
        return repository.toString();
    }

    public void save()
    {
        try {
            FileOutputStream outStream = new FileOutputStream(new File(
                propertyFile));
            try {
                store(outStream,
                      "CMS Client Side Install Properties");
            }
            finally {
                outStream.close();
            }
        }
        catch (IOException ex) {
            // Write failures are only printed; callers get no signal.
            ex.printStackTrace();
        }
    }
}
