/*
 * Holds a version piece made of a leading decimal number and a text tail, such as 12b. Pieces are
 * ordered by the number first and then by plain string order of the tail. Parse failures reach the
 * caller as IllegalArgumentException from the constructor.
 */
package com.cisco.cpnm.boot.internal.util;

public class NumericAlphaVersion implements Comparable
{
    private int numeric;
    private String alpha;

    public NumericAlphaVersion(String version)
    {
        try {
            extract(version);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported numeric-alpha version format: " +
                                               version + "; " + e);
        }
    }

    public int compareTo(Object obj)
    {
        NumericAlphaVersion naVer = (NumericAlphaVersion)obj;

        if (numeric != naVer.numeric)
            return (numeric < naVer.numeric)?-1:1;

        return alpha.compareTo(naVer.alpha);
    }

    public boolean equals(Object obj)
    {
        boolean equal;
        try {
            // Any failure, such as a cast from another type, counts as not equal.
            equal = (compareTo(obj) == 0);
        } catch (Exception e) {
            equal = false;
        }

        return equal;
    }

    public int hashCode()
    {
        return numeric + alpha.hashCode();
    }

    public String toString()
    {
        // Leading zeros are lost, so 012b prints as 12b.
        return numeric + alpha;
    }

    private void extract(String version)
    {
        numeric = 0;
        alpha = "";

        if (version.equals(""))
            return;

        // Get the first non-digit character.
        int i;
        for (i = 0; i < version.length() && Character.isDigit(version.charAt(i)); ++i)
            continue;

        // The leading digits become numeric and the rest becomes alpha, so 12b gives 12 and b.
        // Text that starts with a non-digit leaves an empty digit run, which parseInt rejects.
        numeric = Integer.parseInt(version.substring(0, i));
        alpha = version.substring(i);
    }
}
