/*
 * Builds log lines from a list of formatter objects parsed out of a format spec with <tag>
 * placeholders. Each message call collects facts about the calling stack frame into a table:
 * message, line, source, ext, method, class and package. Every formatter in the list then renders
 * its piece from that table. Lines go to the shared _Out writer, optionally followed by a stack
 * trace when _PrintStackTraces is set.
 */
package com.cisco.nm.util;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Log // log error messages on System.out
{
    public static PrintWriter _Out = new PrintWriter( System.out );
    public static boolean _PrintStackTraces = false;
    
    final static long _FirstMilliSecs = System.currentTimeMillis();
    
    /**
     * Parsed once when the class loads; setFormat swaps in a whole new list, which formatMsg and
     * getFormat then read.
     */
    private static Vector _FormatterVec = 
	parse( "<relsecs> <package>.<class>.<method>(<source>:<line>) <message>" );
    
    /**
     * A tag may carry a parameter after a colon, e.g. "date:HHmm" gives tag "date" with parameter
     * "HHmm". The default parameter is only passed on for date tags, and a blank tag adds nothing.
     */
    private static void addFormatter( Vector vec, String tag )
    {
	tag = tag.trim();
	if( tag.length() < 1 )
	    return;
	
	String par = "yyMMdd-HHmmss";
	int p = tag.indexOf( ':' );
	if( p > -1 ) {
	    par = tag.substring( p + 1 );
	    tag = tag.substring( 0, p );
	}
	
	if(      tag.equals( "date" )     ) vec.addElement( new DateFormatter( par ) );
	else if( tag.equals( "millisecs" )) vec.addElement( new MilliSecsFormatter() );
	else if( tag.equals( "relsecs" )  ) vec.addElement( new RelSecsFormatter() );
	else                                vec.addElement( new Formatter( tag ) );
    }
    
    /**
     * Text outside angle brackets becomes constant pieces. For "<relsecs> x" the '>' is at 8, so
     * relsecs is added, p++ moves to 9, no '<' follows, and " x" is added. An unclosed '<' takes
     * the rest of the spec as its tag.
     */
    private static Vector parse( String formatSpec )
    {
	Vector vec = new Vector();
	int len = formatSpec.length();
	for( int p=0;  p < len;  p++ ) {
	    int q = formatSpec.indexOf( '<', p );
	    if( q < 0 ) {
		vec.addElement( new ConstFormatter( formatSpec.substring( p ) ) );
		break;
	    }
	    if( q > p )
		vec.addElement( new ConstFormatter( formatSpec.substring( p, q ) ) );
	    // p is left on the '>' so the loop's p++ resumes right after it.
	    p = formatSpec.indexOf( '>', q );
	    if( p < 0 ) {
		addFormatter( vec, formatSpec.substring( q + 1 ) );
		break;
	    }
	    addFormatter( vec, formatSpec.substring( q + 1, p ) );
	}
	return vec;
    }
    
    public static void setFormat( String formatSpec )
    {
	_FormatterVec = parse( formatSpec );
    }
    
    public static String getFormat()
    {
	StringBuffer sb = new StringBuffer();
	for( Enumeration e=_FormatterVec.elements();   e.hasMoreElements();  )
	    sb.append( e.nextElement().toString() );
	return sb.toString();
    }
    
    // return a string with the stack trace starting 'level' stack frames above the 
    // current method ...
    public static String stackTrace( int level )
    {
	try {
	    StringWriter swrt = new StringWriter();
	    
	    new Exception().printStackTrace( new PrintWriter( swrt ) );
	    BufferedReader rdr = new BufferedReader( new StringReader( swrt.toString() ) );
	    // The first printed line is the exception header, not a frame. The skip loop then runs
	    // level+1 times, dropping this method's frame plus level callers. With level 1 from
	    // println, output starts at println's caller.
	    String s = rdr.readLine(); // skip original exception string, ... 
	    
	    // skip stack frames up to current method plus level ...
	    while( level-- >= 0 )
		rdr.readLine();
	    
	    StringBuffer sb = new StringBuffer();
	    while( (s=rdr.readLine()) != null )
		sb.append( s ).append( "\n" );
	    
	    return sb.toString();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	    return null;
	}
    }
    
    // return a string with the stack frame n levels up to this method 
    public static String getCaller( int level )
    {
	try {
	    // Element 0 is this method, so level+1 is used; thisMethod passes 1, giving the frame that
	    // called thisMethod. An out-of-range level is caught and yields null.
	    StackTraceElement[] stes = new Exception().getStackTrace();
	    return stes[ level + 1 ].toString();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	    return null;
	}
    }
    
    // return a string with current method name 
    public static String thisMethod()
    {
	return getCaller( 1 );
    }
    
    public static String formatMsg( int level, String msg )
    {
	StackTraceElement[] stes = new Exception().getStackTrace();
	
	// Same indexing as getCaller: the println variants pass 1 (or level+1), so this frame is the
	// code that called Log.
	StackTraceElement ste = stes[ level + 1 ];
	Hashtable itemTab = new Hashtable();
	
	itemTab.put( "message", msg );
	
	int ln = ste.getLineNumber();
	// A negative number means the line is unavailable, so no line item is stored for it.
	if( ln >= 0 )
	    itemTab.put( "line", Integer.toString( ln ));
	
	String fn = ste.getFileName();
	if( fn != null ) {
	    int p;
	    // Split at the first dot: "Log.java" gives source "Log" and ext "java".
	    if( (p=fn.indexOf( '.' )) < 0 ) {
		itemTab.put( "source", fn );
	    } else {
		itemTab.put( "source",  fn.substring( 0, p ) );
		itemTab.put( "ext",     fn.substring( p + 1 ) );
	    }
	}
	itemTab.put( "method",  ste.getMethodName() );
	
	String cn = ste.getClassName();
	if( cn != null ) {
	    int p;
	    // Split at the last dot: "com.cisco.nm.util.Log" gives class "Log" and package
	    // "com.cisco.nm.util".
	    if( (p=cn.lastIndexOf( '.' )) < 0 ) {
		itemTab.put( "class", cn );
	    } else {
		itemTab.put( "class",   cn.substring( p + 1 ) );
		itemTab.put( "package", cn.substring( 0, p ) );
	    }
	}
	
	StringBuffer sb = new StringBuffer();
	for( Enumeration e=_FormatterVec.elements();   e.hasMoreElements();  ) {
	    Formatter formatter=(Formatter) e.nextElement();
	    sb.append( formatter.format( itemTab ) );
	}
	
	return sb.toString();
    }
    
    static void pln( String s )
    {
	_Out.println( s );
	_Out.flush();
    }
    
    public static synchronized void println( String msg )
    {
	pln( formatMsg( 1, msg ) );
	if( _PrintStackTraces )
	    pln( stackTrace( 1 ) );
    }
    
    public static synchronized void println()
    {
	pln( formatMsg( 1, "" ) );
	if( _PrintStackTraces )
	    pln( stackTrace( 1 ) );
    }
    
    public static synchronized void println( int level, String msg )
    {
	// The extra 1 accounts for this method's own frame.
	pln( formatMsg( level + 1, msg ) );
	if( _PrintStackTraces )
	    pln( stackTrace( level + 1 ) );
    }
    
    public static void printStackTrace()
    {
	printStackTrace( new Exception() );
    }
    
    public static synchronized void printStackTrace( Throwable t )
    {
	pln( formatMsg( 1, "stack trace:" ) );
	if( t instanceof CompoundException )
	    pln( ((CompoundException) t).toXml() );
	else
	    t.printStackTrace();
	if( _PrintStackTraces )
	    pln( stackTrace( 1 ) );
    }
    
    public static void systemExit( int status )
    {
	println( 1, "calling System.exit(" + status + ")" );
	
	StackTraceElement[] stes = new Exception().getStackTrace();
	// Starts at 2, skipping this method and its direct caller, which the println above already
	// reported.
	for( int i=2;  i < stes.length;  i++ )
	    System.out.println( "          " + stes[i] );
	    
	    System.exit( status );
    }
    
    public static void printMemInfo( String prefix )
    {
	Runtime rt = Runtime.getRuntime();
	// Garbage collection is requested first so that the free and used figures are less inflated by
	// garbage.
	rt.gc();
	long fm = rt.freeMemory();
	long tm = rt.totalMemory();
	long xm = rt.maxMemory();
	println( 1, prefix + ": total=" + tm + " free=" + fm + " used=" + (tm-fm) + " max=" + xm );
    }
    
    private final static long MAX_MILLISECS = 100000000L;
    
    public static String getRelSecsStr()
    {
	// Adding 100000000 pads elapsed millis to nine digits and wraps at that bound. For 1234 ms, s
	// is "100001234", p is 6, and the result is "00001.234".
	String s = Long.toString( MAX_MILLISECS + 
				  ( System.currentTimeMillis()-_FirstMilliSecs ) % MAX_MILLISECS );
	int p = s.length() - 3;
	return s.substring( 1, p ) + "." + s.substring( p );
    }
    
    private static void proc1()
    {
	systemExit( 0 );
    }
    
    private static void proc2()
    {
	proc1();
    }
    
    public static void main( String args[] )
    {
	proc2();
	
	printMemInfo( "" );
	
	for( int i=0;  i < args.length;  i++ ) {
	    try {
		String arg = args[i];
		
		// Each argument is tried as a complete format spec and used for one sample line.
		setFormat( arg );
		System.out.println( "format = " + Str.quoted( getFormat() ) );
		
		println( "Hello World" );
	    } catch( Exception ex ) {
		ex.printStackTrace();
	    }
	}
	
	printMemInfo( "" );
    }
}
