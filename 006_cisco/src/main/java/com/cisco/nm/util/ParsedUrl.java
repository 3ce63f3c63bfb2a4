/*
 * Splits a URL-like string into protocol, server, path and filename fields, adding a user name and
 * password for ftp. A "disk" location may use either "://" or a single ":" after the protocol, and
 * has no server part. Other protocols need "://" and a "/" after the host. Malformed input raises
 * ParseException.
 */
package com.cisco.nm.util;

import java.text.ParseException;

public class ParsedUrl
{
	public String _protocol;
	public String _username;
	public String _password;
	public String _server;
	public String _path;      // segments are separated by "/"
	public String _filename;
	
	public static ParsedUrl parse( String s ) throws ParseException
	{
		// disk:somefile
		// disk:/someotherfile
		ParsedUrl pu = new ParsedUrl();
		int p;
		// Holds the length of the separator to skip after the protocol: 3 for "://", 1 for
		// "disk:".
		int incr = 3;
		if( s.startsWith( "disk" ) ) {
			if( (p=s.indexOf( ":" )) < 0 )                      throw new ParseException( "no protocol specified", 0 );
			if(      (p=s.indexOf( "://" )) > 0 ) incr = 3;
			else if( (p=s.indexOf( ":" ))   > 0 ) incr = 1;
		} else {
			if( (p=s.indexOf( "://" )) < 0 )                      throw new ParseException( "no protocol specified", 0 );
		}
		pu._protocol = s.substring( 0, p ); s = s.substring( p+incr );

		// The bars around each name stop partial matches, so "ttp" or "dis" is rejected.
		if( "|disk|ftp|tftp|http|https|".indexOf( "|" + pu._protocol + "|" ) < 0 ) 
			throw new ParseException( "unsupported protocol \"" + pu._protocol + "\"", 0 );
		
		if( !pu._protocol.equals( "disk" ) ) {
			if( (p=s.indexOf( '/' )) < 0 ) {
				throw new ParseException( "no hostname specified", 0 );
			};
			pu._server   = s.substring( 0, p ); s = s.substring( p+1 );
		}

		if( (p=s.lastIndexOf( '/' )) < 0 ) {
			pu._filename = s;
		} else {
			pu._path     = s.substring( 0, p );
			pu._filename = s.substring( p+1 );
		}

		if( pu._protocol.equals( "ftp" ) ) {
			// Credentials are only taken from ftp servers, written as "user:pw@host" or
			// "user@host".
			if( (p=pu._server.indexOf( '@' )) > -1 ) {
				String t     = pu._server.substring( 0, p );
				pu._server = pu._server.substring( p + 1 );
				
				if( (p=t.indexOf( ':' )) > -1 ) {
					pu._username = t.substring( 0, p );
					pu._password = t.substring( p + 1 );
				} else {
					pu._username = t;
				}
			}
		}
		
		return pu;
	}
	
	public String toString()
	{
		return "protocol=" + Str.quoted( _protocol ) + 
			" username=" + Str.quoted( _username ) + 
			" password=" + Str.quoted( _password ) + 
			" server=" + Str.quoted( _server ) +
			" path=" + Str.quoted( _path ) +
			" filename=" + Str.quoted( _filename );
	}
	
	public static void main( String args[] )
	{
		for( int i=0;  i < args.length;  i++ ) {
			String arg = args[i];
			try {
				ParsedUrl pu = parse( arg );
				System.out.println( arg + " --> " + pu );
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
}
