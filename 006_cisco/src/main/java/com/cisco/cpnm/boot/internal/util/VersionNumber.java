/*
 * Parses and compares version strings of the form major.minor.micro_patch, where micro and patch
 * are NumericAlphaVersion pieces and trailing parts may be left off. Comparison goes major, then
 * minor, then micro, then patch. equals and hashCode rest on that comparison, while toString
 * returns the text exactly as given.
 */
package com.cisco.cpnm.boot.internal.util;

public class VersionNumber implements Comparable
{
    private String version;

    private int major;
    private int minor;
    private NumericAlphaVersion micro;
    private NumericAlphaVersion patch;

    public VersionNumber(String version)
    {
        this.version = version;

        try {
            extract();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported version number format: " + version +
                                               "; " + e);
        }
    }

    public int getMajor()
    {
        return major;
    }

    public int compareTo(Object obj)
    {
        VersionNumber versionNumber = (VersionNumber)obj;

        if (obj == null)
            return 1;

        if (major != versionNumber.major) {
            return (major < versionNumber.major)?-1:1;
        } else if (minor != versionNumber.minor) {
            return (minor < versionNumber.minor)?-1:1;
        }

        int comp = micro.compareTo(versionNumber.micro);
        if (comp != 0)
            return comp;

        comp = patch.compareTo(versionNumber.patch);
        if (comp != 0)
            return comp;

        return 0;
    }

    // Check if the two version numbers are compatible.  This is true if
    // the major numbers match.
    public boolean versionCompatible(VersionNumber number)
    {
        if (major == number.major)
            return true;

        return false;
    }

    public boolean equals(Object obj)
    {
        boolean equal;
        try {
            equal = (compareTo(obj) == 0);
        } catch (Exception e) {
            // Any failure, such as comparing against another type, counts as not equal.
            equal = false;
        }

        return equal;
    }

    public int hashCode()
    {
        // Only major and minor feed the hash; values that compare equal always share them, so the
        // hash stays consistent with equals.
        return 31 * major + minor;
    }

    public String toString()
    {
        // Returns the original text, so 1.02 and 1.2 compare equal yet print differently.
        return version;
    }

    private void extract()
    {
        // Parts that are absent keep these defaults. The empty NumericAlphaVersion is 0 with an
        // empty tail, so 1.2 compares equal to 1.2.0.
        major = 0;
        minor = 0;
        micro = new NumericAlphaVersion("");
        patch = new NumericAlphaVersion("");

        int start = 0, end = 0;

        // Splits on the first two dots and then the first underscore, stopping at the first
        // missing separator. For example, 2.5.3b_1 gives major 2, minor 5, micro 3b and patch 1,
        // while 7 gives major 7 with the rest left at the defaults.
        if ((end = version.indexOf('.', start)) < 0) {
            major = Integer.parseInt(version);
            return;
        }

        major = Integer.parseInt(version.substring(start, end));

        start = end + 1;
        if ((end = version.indexOf('.', start)) < 0) {
            minor = Integer.parseInt(version.substring(start));
            return;
        }

        minor = Integer.parseInt(version.substring(start, end));

        start = end + 1;
        if ((end = version.indexOf('_', start)) < 0) {
            micro = new NumericAlphaVersion(version.substring(start));
            return;
        }

        micro = new NumericAlphaVersion(version.substring(start, end));

        start = end + 1;
        patch = new NumericAlphaVersion(version.substring(start));
    }
}
