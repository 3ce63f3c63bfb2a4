/*
 * Wraps an input stream and reports every byte read or skipped to a progress object, estimating
 * the total as bytes consumed plus what available() reports. Failures in that reporting are
 * printed and swallowed, so they never break a read.
 */
package com.cisco.nm.util;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {
    private InputStream _inp;
    private ProgressIf _progress;
    private long _totalBytes = -1;
    private long _nofReadBytes;
    
    private void updateProgress(long step) {
	try {
	    int avail = available();
	    _nofReadBytes += step;
	    long tb = _nofReadBytes + avail;
	    if (UtilEnv.debug) {
		Log.println(new StringBuffer(" nofReadBytes=").append(_nofReadBytes).append(
		    " available=").append(avail).append(" totalBytes=").append(tb).toString());
	    }
	    // The estimate is re-sent through init only when it changes: 100 read plus 400 available
	    // gives 500, and later 150 read plus 300 available gives 450, so init(450) comes before
	    // next(50).
	    if (tb != _totalBytes) {
		_progress.init(tb);
		_totalBytes = tb;
	    }
	    _progress.next(step);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public ProgressInputStream(InputStream inp, ProgressIf progress) {
	_inp = inp;
	_progress = progress;
	// With the total starting at -1, this first call always goes through init, and it runs before
	// start.
	updateProgress(0);
	_progress.start();
    }
    
    public int read() throws IOException {
	int b = _inp.read();
	if (b >= 0) {
	    updateProgress(1);
	}
	return b;
    }
    
    public int read(byte b[]) throws IOException {
	return read(b, 0, b.length);
    }
    
    public int read(byte b[], int off, int len) throws IOException {
	int n = _inp.read(b, off, len);
	if (n > 0) {
	    updateProgress(n);
	}
	return n;
    }
    
    public long skip(long n) throws IOException {
	long nn = _inp.skip(n);
	updateProgress(nn);
	return nn;
    }
    
    public int available() throws IOException { return _inp.available(); }
    
    public void close() throws IOException { _inp.close(); }
    
    public void mark(int readlimit) {}
    
    public void reset() throws IOException {
	throw new IOException("mark/reset not supported");
    }
    
    public boolean markSupported() { return false; }
}
