package com.cisco.cpnm.boot.external;

import java.util.Date;

/**
 *	Information about a distribution (a jar file).
 **/
public interface DistInfo
{
    /**
     * @return the name of this distribution expected to be a filename,
     * eg myapp.jar - but PDD should allows alias.
     **/
    public String getName();

    /**
     * @return the build date of this distribution.
     **/
    public Date getBuildDate();

    /**
     * @return the description of this distribution.
     **/
    public String getDescription();

    /**
     * @return in english, what this release contains or fixes.
     **/
    public String getWhatsNew();

    /**
     * @return where this distribution comes from.
     **/
    public String getSource();
}
