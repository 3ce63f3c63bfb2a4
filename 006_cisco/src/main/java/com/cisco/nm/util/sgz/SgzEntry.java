package com.cisco.nm.util.sgz;

//------------------------------------------------------------------------------------------
//SgzEntry
//------------------------------------------------------------------------------------------
/**
 * One entry of an sgz archive. Null data marks a non-existing entry, which is kept apart from
 * an entry with empty data.
 */
public class SgzEntry {

    public String name;
    public byte[] data;
    /**
     * The compression of the chunk the entry was read from.
     */
    public byte compression;

    public SgzEntry(String name) {
        this(name, null);
    }

    public SgzEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
