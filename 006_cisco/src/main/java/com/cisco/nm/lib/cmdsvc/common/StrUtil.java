/*
 * Static, stateless helpers for line-oriented text. They remove substrings, strip carriage returns
 * and newlines, and take the last line of the text. They test whether text ends with a whole or
 * partial prompt. They also format characters and bytes as hex strings or hex dumps.
 */
package com.cisco.nm.lib.cmdsvc.common;

import java.util.ArrayList;
import java.util.Iterator;

public class StrUtil {

    /**
     * A method for removing every instance of the specified String from the
     * specified String.  
     * @param str
     * The String to extract the sub-String from.
     * @param rem
     * The sub-String to extract. 
     */
    public static String cutString( String str, String rem ) {
        if ((rem == null) || (rem.equals("")) || (str == null) || (str.equals(""))) {
            return str;
        }
        // Each pass rescans from the start, so removals that bring pieces together are removed as
        // well: cutString("aabb", "ab") gives "ab" and then "".
        while (str.indexOf(rem) != -1) {
            if (str.equals(rem)){
                return "";
            }
            int idx = str.indexOf(rem);
            str = str.substring(0,idx) + str.substring(idx+rem.length());
        }
        return str;
    }

    public static String trimAllNL( String inputStr ) {
        return trimEndNL( trimStartNL( inputStr ) );
    }  

    public static String trimStartNL( String inputStr ) {
        // Strips any run of leading CR and LF characters in any mix, so "\r\n\r\nx" becomes "x";
        // the input must be non-null.
        while ((inputStr.startsWith("\n")) || (inputStr.startsWith("\r"))) {
            if( inputStr.length() == 1) {
                inputStr = "";
            } else {
                inputStr = inputStr.substring( 1 );
            }
        }
        return inputStr;
    }

    public static String trimEndNL( String inputStr ) {
        while ((inputStr.endsWith("\n") || (inputStr.endsWith("\r")))) {
            if( inputStr.length() == 1) {
                inputStr = "";
            } else {        
                inputStr = inputStr.substring( 0, inputStr.length() - 1);
            }
        }
        return inputStr;
    }

    public static String parseLastLine( String prompt ) {

        prompt = trimAllNL( prompt );

        int idxN = prompt.lastIndexOf( "\n" );
        int idxR = prompt.lastIndexOf( "\r" );

        int idx;

        // The later of the last LF and the last CR ends the previous line, so for
        // "show\r\nRouter#" idxN is 5, idxR is 4, and "Router#" is returned.
        idx = (idxN > idxR) ? idxN : idxR;

        if( idx == -1 ) return prompt;

        if( idx < prompt.length()-1 ) return prompt.substring( idx + 1 );

        return "";
    }

    public static boolean containsText( String str ) {
        if( str == null ) return false;

        int len = str.length();

        char c;

        boolean bFound = false;

        for( int idx = 0; idx < len && !bFound; idx++ ) {

            c = str.charAt( idx );

            // Returns on the first character that is not LF, CR, tab or space; null, empty or
            // all-whitespace text gives false.
            if( !( (c == '\n') || (c == '\r') || (c == '\t') || (c == ' '))) return true;

        }

        return false;
    }
    
    public static boolean endsWith( String str, String[] prompts ) {
    	if(str == null || prompts == null || prompts.length == 0)
    		return false;
    	// Both the text and each prompt are trimmed before comparing, so trailing spaces or
    	// newlines after a prompt do not stop a match.
    	for(int i = 0; i < prompts.length; i++)
    		if(str.trim().endsWith(prompts[i].trim()))
    			return true;
    	return false;
    }
    
    public static String arrayToString( Object[] objArray ) {
    	StringBuffer sb = new StringBuffer();
    	int i;
    	// Needs at least one element: the last one is appended after the loop without a comma, so
    	// an empty array fails on objArray[0].
    	for( i = 0; i < objArray.length - 1; i++ ) {
    		sb.append( objArray[i].toString() + "," );
    	}
    	sb.append( objArray[i] );
    	return sb.toString();
    }
    
    public static boolean endsWithFragment( String str, String[] promptFrags, String[] lineTerms) {
    	if(str == null || promptFrags == null || promptFrags.length == 0 || lineTerms == null || lineTerms.length == 0)
    		return false;
    	// First pass: text already ending in a whole prompt after a line terminator is a complete
    	// prompt, not a fragment, so the result is false.
    	for(int i = 0; i < promptFrags.length; i++) {
    		String prompt = promptFrags[i];
    		for(int j = 0; j < lineTerms.length; j++) {
    			String lineTerm = lineTerms[j];
    			if(str.trim().endsWith((lineTerm + prompt).trim()))
    				return false;
    		}
    	}
    	for(int i = 0; i < promptFrags.length; i++) {
    		String prompt = promptFrags[i];
    		// Second pass tries each proper prefix, lengths 1 to length-1: for prompt "Router#"
    		// and text "show run\nRou", the prefixes R and Ro fail and Rou matches, giving true.
    		for(int j = 0; j < prompt.length()-1; j++){
    			String promptFrag = prompt.substring(0, j+1);
    			for(int k = 0; k < lineTerms.length; k++) {
    				String lineTerm = lineTerms[k];
    				if(str.trim().endsWith((lineTerm + promptFrag).trim()))
    					return true;
    			}
    		}
    	}
    	return false;
    }
    
    public static boolean endsWithFragment( String str, String[] promptFrags) {
    	// An empty terminator lets a prompt prefix count wherever it ends the text.
    	String lineTerm[] = new String[1];
    	lineTerm[0] = "";
    	return endsWithFragment( str, promptFrags, lineTerm);
    }
    
    public static boolean endsWithFragment( String str, String promptToCheck) {
    	String[] prompts = new String[1];
    	prompts[0] = promptToCheck;
    	return endsWithFragment( str, prompts);
    }

    public static void main( String[] args) {
    	String str = "\r\nBlah argh blah!";
    	String[] promptFrags = { "abcd" , "lah!_" , "\n" + str , };
    	String[] lineTerms = { "\r" , "\n" };
    	println("endsWithFragment(String,String[]) == " + endsWithFragment(str, promptFrags));
    	println("endsWithFragment(String,String[],String[]) == " + endsWithFragment(str, promptFrags, lineTerms));
    }

    public static String toHexString( String str ) {
        return toHexString( str.toCharArray() );
    }
    
    public static String toHexString( char[] chArray ) {
        String hexArray = new String();
        int len = chArray.length;
        for( int i = 0; i < len; i++ ) {
            hexArray += toHexString(chArray[i]);
        }
        return hexArray;
    }    

    public static String toHexString( char ch ) {
        // Masks to the 16-bit code unit and adds no padding or separators, so 'A' gives 41 and
        // '\n' gives a.
        return toHexString(((int) ch) & 0x0000FFFF);
    }

    public static String toHexString( int i ) {
        return Integer.toHexString( i );
    }   

    public static String toHexString( byte[] byteArray ) {
        int len = byteArray.length;
        StringBuffer sb = new StringBuffer( len );
        int i = 0;
        // Two-digit values joined by single spaces; the final append means an empty array fails on
        // byteArray[0].
        for( i = 0; i < len - 1; i++ ) {
            sb.append(toHexString(byteArray[i]) + " " );
        } 
        sb.append( toHexString(byteArray[i]) );
        return sb.toString();
    }

    public static String toHexString( byte byt ) {
        // Masks to 0..255 so negative bytes print unsigned, (byte) -1 giving ff, and pads to two
        // digits, 10 giving 0a.
        int i = ((int) byt) & 0x000000FF;
        String sbi = Integer.toHexString( i );
        if( sbi.length() == 1 ) {
            return "0" + sbi;
        } else {
            return sbi;
        }
    }       

    public static String toString( byte[] byt ) {
        if ((byt == null) || (byt.length == 0)) {
            return "";
        }
        int len = byt.length;
        StringBuffer sb = new StringBuffer( len );
        for( int i = 0; i < len; i++ ) {
            // Signed decimal values are joined with no separator, so {1, -2} gives 1-2.
            sb.append( Byte.toString( byt[i] ) );
        }
        return sb.toString();
    }   

    private static char format( byte b ) {
        // Printable ASCII 32 to 126 shows as itself, and every other byte shows as a dot in the
        // dump's text column.
        if (( b >= 32 ) && (b <= 126)){
            return (char) b;
        } else {
            return '.';
        }
    }
    
    /**
     * Builds a hex dump of format bytes per row between dashed rules. Each row holds the decimal
     * offset padded to four digits, three characters per byte in hex, two spaces and the printable
     * text. format must be positive, since it is used as a modulus.
     */
    public static String toHexString( byte[] byt, int format ) {
        if ((byt == null) || (byt.length == 0)) {
            return "";
        }
        StringBuffer hex = new StringBuffer();
        StringBuffer ascii = new StringBuffer();
        hex.setLength(0);
        ascii.setLength(0);
        int len = byt.length;
        StringBuffer sb = new StringBuffer( len );
        sb.append("     ");
        int i = 0;
        for ( i = 0; i < format; i++ ){
            sb.append("---");
        }
        sb.append("   ");
        for ( i = 0; i < format; i++ ){
            sb.append("-");
        }
        sb.append("\n");
        sb.append("0000: ");        
        ascii.append("" + format(byt[0]));
        hex.append( toHexString(byt[0]) + " ");        
        for( i = 1; i < len; i++ ) {
            // A row closes whenever i is a multiple of format, and its buffers are reset; offsets
            // are decimal, so the second row of a 16-byte dump starts 0016:.
            if ( (i % format) == 0 ) {
                sb.append(hex);
                sb.append("  ");
                sb.append(ascii);
                hex.setLength(0);
                ascii.setLength(0);
                sb.append("\n");
                if (i<10){
                    sb.append("000"+i+": ");
                } else if (i<100){
                    sb.append("00"+i+": ");
                } else if (i<1000){
                    sb.append("0"+i+": ");
                } else {
                    sb.append(i+": ");
                }
            }
            ascii.append("" + format(byt[i]));
            hex.append( toHexString(byt[i]) + " ");        
        }
        sb.append( hex ); 
        // Pads the short last row so its text column lines up: with format 16 and 20 bytes the
        // last row has 4 bytes and hex length 12, giving 48 - 12 + 2 = 38 spaces.
        int spaceAddition = (3 * format) - hex.length();
        spaceAddition += 2;
        for ( i = 0; i < spaceAddition; i ++){
            sb.append(" ");
        }
        sb.append( ascii );
        sb.append("\n");
        sb.append("     ");
        for ( i = 0; i < format; i++ ){
            sb.append("---");
        }
        sb.append("   ");
        for ( i = 0; i < format; i++ ){
            sb.append("-");
        }
        sb.append("\n");
        return sb.toString();
    }


    public static String toString( String[] str ) {
        if ((str == null) || (str.length == 0)) {
            return "";
        }
        int len = str.length;
        StringBuffer sb = new StringBuffer( len );
        int i = 0;
        // Comma-joined without spaces; null elements show as null.
        for( i = 0; i < len - 1; i++ ) {
            sb.append( str[i] + "," );
        }
        sb.append( str[i] );
        return sb.toString();
    }
    
   public static boolean containsMatching( String str, String[] matchStrings ){
    	if ((str == null) || (str.length() == 0) || (matchStrings == null) || (matchStrings.length == 0) ){
    		return false;
    	}
    	// Exact, case-sensitive equality with each candidate; null or empty text gives false.
    	for( int i = 0; i < matchStrings.length; i++ ){
    		if (str.equals(matchStrings[i])){
    			return true;
    		}
    	}
    	return false;
    }
    
    public static String[] findMatching( String[] src, String[] matchStrings ){
        ArrayList matching = new ArrayList();
        int srcLen = src.length;
        int matchLen = matchStrings.length;
        for( int i = 0; i < srcLen; i++ ){
            String elem = src[i];
            // An element is added once per equal candidate, so src {a, b} with matchStrings {a, a}
            // yields {a, a}; order follows src, and no match gives null rather than an empty
            // array.
            for( int j = 0; j < matchLen; j++ ){
                if (elem.equals(matchStrings[j])){
                    matching.add(elem);
                }                
            }                                
        }
        if (matching.isEmpty()){
            return null;
        }
        Iterator iter = matching.iterator();
        int len = matching.size();
        String[] strings = new String[matching.size()];
        for( int i=0; i<len; i++){
            strings[i] = (String) iter.next();
        }
        return strings;
    }
    
    public static String toString( byte byt ) {
        return Byte.toString( byt );
    }   

    /**
     * These print helpers write straight to System.out and System.err, not through the log
     * classes.
     */
    public static void print( Object str ) {
        System.out.print( str );
    }

    public static void println( Object str) {
        System.out.println( str );
    } 

    public static void println() {
        System.out.println();
    } 

    public static void printerr( Object str) {
        System.err.println( str );
    }   

}
