/*
 * Static logging facade: it holds a debug level read lazily from the boot.debug system property
 * and one shared PrintWriter that starts on standard output and can be redirected to a file opened
 * for appending. Every log and logln call flushes at once. close flushes, closes the writer only
 * if it is a file, then goes back to standard output.
 */
package com.cisco.cpnm.boot.internal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Handles all logging.
 *
 */
public class BootDebug {

  /**
   * Zero when boot.debug is unset; a non-numeric value makes Integer.parseInt throw from the first
   * call that triggers initialize.
   */
  private static int boot_debug;
  private static boolean boot_debug_set = false;
  private static PrintWriter logger = new PrintWriter( System.out );
  private static boolean logger_is_file = false;

  private static void initialize( ) {

    String temp = null;
    temp = System.getProperty( "boot.debug" );
    if ( temp == null ) {
      boot_debug = 0;
    } else {
      boot_debug = Integer.parseInt(temp);
    }
    // The flag is set before logln runs, because logln itself calls initialize while the flag is
    // false.
    boot_debug_set = true;
    logln( "#### Boot Code Debugging set to : " + boot_debug );
  }

  /**
   * Alter the logging level.
   *
   * @param level
   */
  public static void setLogLevel( int level ) {
      boot_debug = level;
      boot_debug_set = true;
      logln( "#### Resetting log level to " + boot_debug );
  }

  public static void close( ) {
    logger.flush();
    if ( logger_is_file ) {
      logger.close();
    }
    logger = new PrintWriter( System.out );
    logger_is_file = false;
  }

  public static void setLogger( File out ) {
    try {
      logger = new PrintWriter( new FileWriter( out, true ) );
      logger_is_file = true;
    } catch ( IOException ex ) {
      logger = new PrintWriter( System.out );
      logger_is_file = false;
    }

    if ( ! boot_debug_set ) {
        initialize();
    }
  }

  public static PrintWriter getLogger( ) {
      return logger;
  }

  public static void log( String message ) {
    if ( ! boot_debug_set ) {
        initialize();
    }
    logger.print( message );
    logger.flush();
  }

  public static void logln( String message ) {
    if ( ! boot_debug_set ) {
        initialize();
    }
    logger.println( message );
    logger.flush();
  }

  public static void printStackTrace( Exception ex ) {
    ex.printStackTrace( logger );
    logger.flush();
  }

  public static int getDebug( ) {
    if ( ! boot_debug_set ) {
        initialize();
    }
    return boot_debug;
  }

};
