/*
 * Base for an entity with a string ID and a VersionNumber. Ordering and compatibility checks
 * delegate to that version, which must be set before either is called.
 */
package com.cisco.cpnm.boot.internal.util;

public abstract class Versionable
{
    protected VersionNumber version;

    public abstract String getID();

    public VersionNumber getVersion()
    {
        return version;
    }

    public void setVersion(VersionNumber v)
    {
        version = v;
    }

    public int compareTo(Versionable entity)
    {
        return version.compareTo(entity.getVersion());
    }

    public boolean versionCompatible(Versionable entity)
    {
        return version.versionCompatible(entity.getVersion());
    }
}
