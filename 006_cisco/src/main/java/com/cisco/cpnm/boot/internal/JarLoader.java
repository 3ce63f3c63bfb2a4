package com.cisco.cpnm.boot.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 *  simple jar file 
 */

class JarLoader
{
    private static boolean DEBUG = false;


    // note that we have the following table structure
    //
    // hashtab: {(en - JarEntry)}
    //
    // where en is the entry name and JarEntry is one of
    //
    // static class StoredJarEntry {byte[] data}
    // static class DeflatedJarEntry {byte[] data, int uncomprLen}


    private Hashtable _entryTab = new Hashtable();
    private long _bytesRead;


    /**
     *  Create a new JarLoader instance. If the traceLoading parameter
     * is true, an object of subclas Tracer is instantiated, which
     * has the same funtionality as JarLoader but logs all method
     * invocations to the system.out stream.
     */
    static JarLoader New(boolean traceLoading)
    {
	JarLoader jl = null;
	if (!traceLoading) {
	    jl = new JarLoader();
	}
	else {
	    jl = new Tracer();
	}
	return jl;
    }

    /**
     *  This class provides tracing of jar loading.
     */
    static class Tracer extends JarLoader
    {
	Vector msgVec = new Vector();

	private void appMsg(String method, String msg)
	{
	    String s = "JarLoader." + method +"@" +System.currentTimeMillis()+": "+msg;
	    if (msgVec == null) {
		System.out.println(s);
	    }
	    else {
		msgVec.addElement(s);
	    }
	}

	void loadFromStream(InputStream inp, String inpname)
	{
	    appMsg("loadFromStream", inpname);
	    super.loadFromStream(inp, inpname);
	}

	synchronized JarEntry retrieveEntry(String name)
	{
	    appMsg("retrieveEntry", name);
	    return super.retrieveEntry(name);
	}

	synchronized void loadingCompleted()
	{
	    super.loadingCompleted();
	    appMsg("loadingCompleted", "done");
	    Enumeration e = msgVec.elements();
	    while (e.hasMoreElements()) {
		System.out.println((String)e.nextElement());
	    }
	    msgVec = null;
	}
    }

    private int read(InputStream inp, byte[] buf, int ofs, int nofBytes)
    throws IOException
    {
	int bytesRead = 0;
	while (nofBytes > 0) {
	    int n = inp.read(buf, ofs, nofBytes);
	    if (n < 0) {
		break;
	    }
	    bytesRead += n;
	    ofs += n;
	    nofBytes -= n;
	}
	_bytesRead += bytesRead;
	return bytesRead;
    }

    boolean _isSigned;  // default==false is interpreted as "not signed" as well.

    void loadFromStream(InputStream inp, String inpname)
    {
	if (inpname.endsWith(".sgz")) {
	    loadFromSgzStream(inp);
	}
    }

    void loadFromSgzStream(InputStream inp)
    {
	SgzReader sgz = null;
	try {
	    sgz = new SgzReader(inp);
	    while (true) {
		String fn = sgz.getNextElement();
		if (fn == null) {
		    break;
		}
		byte[] data = sgz.getElementData();
		StoredJarEntry e = new StoredJarEntry();
		e._data = data;
		storeEntry(fn, e);
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
	try {
	    if (sgz != null) {
		sgz.close();
	    }
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	}
    }

    private String _awaitingName;
    private boolean _loadingCompleted;

    synchronized void loadingCompleted()
    {
	if (DEBUG) {
	    System.out.println("JarLoader: loadingCompleted");
	}
	_loadingCompleted = true;
	if (_awaitingName != null) {
	    if (DEBUG) {
		System.out.println("JarLoader: finally notifying entry "+
                                   _awaitingName);
	    }
	    notifyAll();
	    _awaitingName = null;
	}
    }

    private synchronized void storeEntry(String name, JarEntry entry)
    {
	if (name.equals("SIG")) {
	    // If the entry is the ADP signature then we check
	    // if we can initialize the verifier with the key.
	    // The verification is started/switched on only
	    // in the succeesfull case.
	    //
	    if (Verifier.init(entry.getStream())) {
		// ADP is signed -> switch on verification
		_isSigned = true;
		System.out.println("ADP Loader: ADP is signed");
	    }
	}
	else {
	    if (_isSigned)
	    {
			if (!Verifier.verify(entry._data)) {
				_isSigned = false;
				System.out.println("ADP Loader: signing failed for "+name);
		    }
	    }

	    if (_entryTab.get(name) != null) {
			if (DEBUG) {
		    System.out.println("JarLoader: ignoring duplicate entry "+name);
		}
		return;
	    }
	    if (DEBUG) {
		System.out.println("JarLoader: storing entry "+name);
	    }
	    _entryTab.put(name, entry);
	    // notifyAll, as each waiter looks for its own entry and _awaitingName holds only the last one's
	    if (_awaitingName != null) {
		if (DEBUG) {
		    System.out.println("JarLoader: notifying entry "+name);
		}
		notifyAll();
	    }
	}
    }

    synchronized JarEntry retrieveEntry(String name)
    {
	Object o = _entryTab.get(name);
	if (!_loadingCompleted && o == null) {
	    do {
		_awaitingName = name;
		if (DEBUG) {
		    System.out.println("JarLoader: waiting for entry "+name);
		}
		try {
		    wait();
		}
		catch (Exception ex) {
		    if (DEBUG) {
			ex.printStackTrace();
		    }
		}
		if (name.equals(_awaitingName)) {
		    _awaitingName = null;
		}
		o = _entryTab.get(name);
	    }
	    while (o == null && !_loadingCompleted);
	    if (DEBUG) {
		System.out.println("JarLoader: being notified for entry "+name);
	    }
	    return (JarEntry)o;
	}
	if (DEBUG) {
	    System.out.println("JarLoader: retrieving stored entry "+name);
	}
	return (JarEntry)o;
    }

    // null for an entry that the archive doesn't hold
    byte[] getEntryBytes(String name)
    {
	JarEntry e = retrieveEntry(name);
	return (e == null) ? null : e.getBytes();
    }

    InputStream getEntryStream(String name)
    {
	JarEntry e = retrieveEntry(name);
	return (e == null) ? null : e.getStream();
    }

    void removeEntry(String name)
    {
	if (DEBUG) {
	    System.out.println("JarLoader: removing entry "+name);
	}
	_entryTab.remove(name);
    }

    abstract static class JarEntry
    {
	byte[] _data;
	abstract byte[] getBytes();
	abstract InputStream getStream();
    }

    static class StoredJarEntry extends JarEntry
    {
	byte[] getBytes()
	{
	    return _data;
	}

	InputStream getStream()
	{
	    return new ByteArrayInputStream(_data);
	}
    }

    static class DeflatedJarEntry extends JarEntry
    {
	int _uncomprLen;

	byte[] getBytes()
	{
	    try {
		byte[] data = new byte[_uncomprLen];
		InputStream inp = getStream();
		int dst = 0;
		while (dst < _uncomprLen) {
		    int n = inp.read(data, dst, _uncomprLen-dst);
		    if (n < 0) {
			break;
		    }
		    dst += n;
		}
		inp.close();
		return data;
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
		return null;
	    }
	}

	InputStream getStream()
	{
	    return new InflaterInputStream(new ByteArrayInputStream(_data),
					   new Inflater(true));
	}
    }



}
