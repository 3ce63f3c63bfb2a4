package com.cisco.cpnm.boot.internal.util;

import java.util.HashMap;

/**
 * Keeps the highest version seen for each key.
 */
public class VersionSet extends HashMap
{
    // This method will update a version entry for this versionable
    // entity with the latest version number.  If it does not exist in
    // the set then the entry must be added.
    public void put(Versionable value)
    {
        put(value.getID(), value);
    }

    public void put(Object key, Versionable value)
    {
        if (value.getID() == null)
            ;

        // super.put avoids recursing into this overload. An equal or lower version leaves the
        // existing entry, so the first of equal versions stays.
        Versionable search = (Versionable)get(key);

        // If it does not previously exist then add it.
        if (search == null)
            super.put(key, value);
        // If it does previously exist then replace it with a newer
        // version.
        else if (value.compareTo(search) > 0)
            super.put(key, value);
    }
}
