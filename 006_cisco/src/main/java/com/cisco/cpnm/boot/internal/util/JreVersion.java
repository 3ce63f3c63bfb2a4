/*
 * Parses a JRE version string of the form major.minor[.micro[_patch]] into integer major and minor
 * parts and NumericAlphaVersion micro and patch parts, then orders versions by comparing those
 * parts in that sequence. Parsing runs once in the constructor, and any exception during it
 * becomes an IllegalArgumentException.
 */
package com.cisco.cpnm.boot.internal.util;

public class JreVersion implements Comparable {
    private String version;
    private int major;
    private int minor;
    private NumericAlphaVersion micro;
    private NumericAlphaVersion patch;

    public JreVersion(String version) {
        this.version = version;
        try {
            extract();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Unsupported JRE version format: " + version + "; " + e);
        }
    }

    public int compareTo(Object obj) {
        // A non-JreVersion argument throws ClassCastException here, which equals catches and turns
        // into false.
        JreVersion jreVer = (JreVersion)obj;

        if (major != jreVer.major) return major < jreVer.major ? -1 : 1;
        if (minor != jreVer.minor) return minor < jreVer.minor ? -1 : 1;

        int comp = micro.compareTo(jreVer.micro);
        if (comp != 0) return comp;

        comp = patch.compareTo(jreVer.patch);
        if (comp != 0) return comp;

        return 0;
    }

    public boolean equals(Object obj) {
        boolean equal;
        try {
            equal = compareTo(obj) == 0;
        }
        catch (Exception e) {
            equal = false;
        }
        return equal;
    }

    public int hashCode() {
        // Only major and minor are hashed, so versions that compare equal always share a hash.
        return 31 * major + minor;
    }

    public String toString() {
        return version;
    }

    private void extract() {
        // These defaults let a short string such as "1.4" compare as if micro and patch were
        // empty.
        major = 0;
        minor = 0;
        micro = new NumericAlphaVersion("");
        patch = new NumericAlphaVersion("");

        int start = 0;
        int end = 0;
        // major
        end = version.indexOf('.', start);
        // With no dot, end is -1 and substring throws, so "1" is rejected.
        major = Integer.parseInt(version.substring(start, end));
        // minor
        start = end + 1;
        end = version.indexOf('.', start);

        if (end < 0) {
            minor = Integer.parseInt(version.substring(start));
            return;
        }
        else {
            minor = Integer.parseInt(version.substring(start, end));
        }
        // micro
        start = end + 1;
        // For "1.4.2_05", micro becomes "2" and patch becomes "05".
        end = version.indexOf('_', start);

        if (end < 0) {
            micro = new NumericAlphaVersion(version.substring(start));
            return;
        }
        else {
            micro = new NumericAlphaVersion(version.substring(start, end));
        }

        // patch
        start = end + 1;
        patch = new NumericAlphaVersion(version.substring(start));
    }
}
