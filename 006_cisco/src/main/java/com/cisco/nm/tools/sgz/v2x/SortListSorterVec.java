/*
 * Holds source entries and orders them by a sort list file read in the constructor. Lines starting
 * "JarLoader.retrieveEntry@" name an entry after ": " and rank it with a running counter. Lines
 * starting "!new chunk: " set the compression for the entries that follow, and the first entry
 * after a change is recorded so getNewCompression can report where compression switches. Entries
 * absent from the list compare by their own name, and addNonExistingKeys adds placeholders for
 * listed names that have no entry.
 */
package com.cisco.nm.tools.sgz.v2x;

import com.cisco.nm.util.SortableVector;
import com.cisco.nm.util.Str;
import com.cisco.nm.util.sgz.SgzFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class SortListSorterVec
    extends SortableVector
{
    private Hashtable _keyTab = new Hashtable();
    private Hashtable _compressionChangeTab = new Hashtable();
    private String _linePrefix;
    private int _maxKey;

    SortListSorterVec( String sortListFilename )
    {
	// A missing or unreadable file only prints a stack trace and leaves the tables empty.
	try {
            scanSortList(sortListFilename);
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    private void scanSortList( String fn )
        throws IOException
    {
        // A null name skips scanning, leaving both tables empty.
        if( fn == null )
            return;
        _maxKey = -1;
        BufferedReader rdr = new BufferedReader(new FileReader(fn));
        // Starting both at -1 means nothing is recorded until a chunk line sets a different
        // compression; after one chunk line followed by entries "a" and "b", only "a" is recorded.
        byte currCompression = -1;
        byte prevCompression = currCompression;
        try {
            for(;;) {
                String s = rdr.readLine();
                if( s == null )
                    break;
                if( s.startsWith("JarLoader.retrieveEntry@") ) {
                    int p = s.indexOf(": ");
                    String en = s.substring(p+2);
                    // A name listed twice keeps its later rank; the rank is Str.rb of the counter
                    // with 6, compared as text in isLess.
                    _keyTab.put(en,Str.rb(Integer.toString(++_maxKey),6));
                    if( currCompression != prevCompression ) {
                        prevCompression = currCompression;
                        _compressionChangeTab.put(en,new Byte(currCompression));
                    }
                }
                else if( s.startsWith("!new chunk: ") ) {
                    currCompression =
                      SgzFile.getCompressionFromName(s.substring(12).trim());
                }
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        finally {
            rdr.close();
        }
    }

    void addNonExistingKeys()
    {
        Hashtable entryTab = new Hashtable();
        for( Enumeration e = elements(); e.hasMoreElements(); ) {
            entryTab.put(((SrcEntry)e.nextElement()).toString(),Boolean.TRUE);
        }
        for( Enumeration e = _keyTab.keys(); e.hasMoreElements(); ) {
            String fn = (String)e.nextElement();
            if( entryTab.get(fn) == null ) {
                addElement(new NonExistingSrcEntry(fn));
            }
        }
    }

    Byte getNewCompression( String fn )
    {
        return (Byte)_compressionChangeTab.get(fn);
    }

    private String keyVal( Object o )
    {
        Object k = _keyTab.get(o.toString());
        return k == null ? o.toString() : (String)k;
    }

    protected boolean isLess( Object o1, Object o2 )
    {
        return keyVal(o1).compareTo(keyVal(o2)) < 0;
    }

    @Override
    public void sort()
    {
        if( _keyTab != null ) {
            super.sort();
        }
    }

}
