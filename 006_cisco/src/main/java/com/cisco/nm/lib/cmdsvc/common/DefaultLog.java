/*
 * Writes tagged log lines to two public static streams that all instances share, standard output
 * for trace, debug and verbose and standard error for errors and stack traces. Each line reads
 * "<time> <caller> [TAG] message". The create factory returns one instance per runtime class, kept
 * in a static map. The static setters swap a stream for every instance at once.
 */
package com.cisco.nm.lib.cmdsvc.common;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

public class DefaultLog extends LogWrapper {

    private String _name;

    static private HashMap _loggerMap = new HashMap();

    public static PrintStream _logStream = System.out;	

    public static PrintStream _errStream = System.err;

    DefaultLog(Object obj) {

        if( obj instanceof String ) {

            _name = (String) obj;  

        } else {

            // For a non-String argument the name is the class name after its last dot, so
            // com.x.Foo gives Foo and a nested class keeps its Outer$Inner form.
            String name = obj.getClass().getName();

            if( name.indexOf(".") != -1 ) {
                name = name.substring( name.lastIndexOf(".") + 1 );
            }

            _name = name;
        }
    }

    DefaultLog() { this( new Object() ); }

    protected LogWrapper create(Object obj) {

        Class c = obj.getClass();

        // Cached per runtime class: the first object of a class decides the instance returned for
        // every later object of that class.
        if(  ! _loggerMap.containsKey( c ) ) {
            _loggerMap.put( c, new DefaultLog( obj ) );
        }

        return (LogWrapper) _loggerMap.get( c );
    }

    public synchronized void error(Object obj) {
        _errStream.println( "" + time() 
                + " " + getCaller() 
                + " [ERROR] " + obj );
    }

    public synchronized void trace(Object obj) {
        _logStream.println( "" + time() 
                + " " + getCaller() 
                + " [TRACE] " + obj );
    }

    public synchronized void trace() {
        _logStream.println( "" + time() 
                + " " + getCaller() 
                + " [TRACE] " );
    }

    public synchronized void debug(Object obj) {
        _logStream.println( "" + time() 
                + " " + getCaller() 
                + " [DEBUG] " + obj );
    }

    public synchronized void verbose(Object obj) {
        _logStream.println( "" + time() 
                + " " + getCaller() 
                + " [VERBOSE] " + obj );
    }

    public synchronized void printStackTrace(Throwable t) {
        t.printStackTrace( _errStream );
    }

    public static void setLogStream(PrintStream ps) {
        _logStream = ps;
    }

    public static void setErrStream(PrintStream ps) {
        _errStream = ps;
    }

    public static synchronized void println() {
        _logStream.println();
    }

    public static synchronized void println(Object obj) {
        _logStream.println(obj);
    }

    static long _initTime = System.currentTimeMillis();

    public static String time() {
        StringBuffer sb = new StringBuffer();

        // Elapsed milliseconds since class load, shown as seconds: 12345 becomes 12.345, while
        // values of three digits or fewer, such as 987, get no point.
        sb.append( System.currentTimeMillis() - _initTime );

        int len = sb.length();
        if( len > 3 ) {
            sb.insert( len - 3, '.' );
        }

        return sb.toString();
    }

    public static String getCaller() {
        int level = 1;

        try {
            StringWriter swrt = new StringWriter();
            new Exception().printStackTrace( new PrintWriter( swrt ) );
            BufferedReader rdr = new BufferedReader( new StringReader( swrt.toString() ) );

            String s = rdr.readLine();

            // level starts at 1 and the post-decrement test passes for 1 and 0, so two lines are
            // skipped: the frame of getCaller and the frame of the logging method.
            while( level-- >= 0 ) {

                rdr.readLine();
            }

            // Drops the leading "at " of the next frame, giving text such as
            // pkg.Foo.bar(Foo.java:42); this depth fits only calls made directly from a logging
            // method of this class.
            s = rdr.readLine().trim().substring( 3 );

            return s;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
