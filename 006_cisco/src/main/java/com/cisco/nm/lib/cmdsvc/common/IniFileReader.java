/*
 * Parses an INI-style file once, at construction, into a table that maps each section name to a
 * table of trimmed key/value strings, which getProperty, getHash and getString then read. The
 * constructor first checks that the file exists and is readable, then reads it line by line. Any
 * failure while reading is wrapped in an IniFileException, so the constructor either finishes with
 * parsed content or throws.
 */
package com.cisco.nm.lib.cmdsvc.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IniFileReader {
	private String fileName;
	private Hashtable sectionProps = new Hashtable();
	private static String _equal = "=";
	private static String _comment = ";";	
	private static String _sectionStart = "[";	
	private static String _sectionEnd = "]";	
	// Constructor
	public IniFileReader(String fName) throws IniFileException {
		fileName = fName;
		checkFile();
		loadFile();
	}
	
	private void checkFile() throws IniFileException {
		File file = new File(fileName);
		if (!file.exists()) {
			throw new IniFileException("File " + fileName + " does not exist.");
		} else if (!file.canRead()) {
			throw new IniFileException("File " + fileName + "is not readable.");
		} 

	}

	private void loadFile()throws IniFileException{
		FileReader fileReader = null;
		BufferedReader buffReader = null;		
		String line;
		String prevSection = null;
		String currSection = null;
		int count = -1;
		Hashtable sectionProp = null;

		try {
			fileReader = new FileReader(fileName);
			buffReader = new BufferedReader(fileReader);	
			line = buffReader.readLine();
			while (line != null) {
				
				line = line.trim();

				// ignore comments and blank lines
				if (line.startsWith(_comment) || line.equals("")){
					/*do nothing */
				}
				
				else if (line.startsWith(_sectionStart) && 
					line.endsWith(_sectionEnd)) {
					// A header closes the section in progress: from the second header on, the
					// previous section's pairs are stored, and the next key line creates a fresh
					// table.
					prevSection = currSection;
					currSection = line.substring(1,line.length() -1);
					count++;
					if (count > 0){
						if (prevSection != null){
							sectionProps.put(prevSection, sectionProp);
							sectionProp = null;
						}
					}
				} 
				else {
					StringTokenizer lineTokens = new StringTokenizer(line, _equal);
					// StringTokenizer skips empty tokens, so only key=value lines are kept, while
					// key= (one token) and a=b=c (three tokens) are ignored.
					if (lineTokens.countTokens() == 2){
						String fieldName = lineTokens.nextToken();
						String fieldVal = lineTokens.nextToken();
						if ((fieldName != null) && (fieldVal != null)){ 
							if (sectionProp == null){
								sectionProp = new Hashtable();
							}					
							sectionProp.put(fieldName.trim(), fieldVal.trim());
						}
					} 
				}
				line = buffReader.readLine();
			}
			// The last section has no following header, so it is stored here after the read loop
			// ends.
			if (currSection != null){
				sectionProps.put(currSection, sectionProp);
			}
		} catch (Exception ex) {
			throw new IniFileException("Error reading the file - "  
				+ fileName,ex);
		} finally {
			// Errors while closing are dropped so they cannot replace the result or the exception
			// from the read.
			try {
	  			if (buffReader != null) {
		 			buffReader.close();
	  			}
	 			if (fileReader != null) {
		 			fileReader.close();
	  			}
 			} catch (Exception e) {
	  			// Ignore
 			}
		}
	}
	
	public String getProperty(String section, String prop){
		String returnVal = null;
		if ((prop == null) || (section == null)){
			return null;
		}
		if (sectionProps == null){
			return null;
		}
		// Returns null for an unknown section or for a key absent from it; keys are matched
		// exactly as trimmed from the file.
		Hashtable sectHash = (Hashtable)sectionProps.get(section);
		if (sectHash != null) {
			returnVal = (String)sectHash.get(prop);
		}
		return returnVal;
	}
	 public Hashtable getHash(String section){
		if (section == null){
			return null;
		}		
		if (sectionProps != null) {
			return (Hashtable)sectionProps.get(section);
		}
		return null;
	}
	
	public String getString(){
		// Hashtable enumeration order is unspecified, so sections may print in any order.
		Enumeration keys = sectionProps.keys();
		StringBuffer tempBuff = new StringBuffer("\n");
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			tempBuff.append("SECTION is "+key+"\n");
			Hashtable temp = (Hashtable)sectionProps.get(key);
			tempBuff.append("HASH is "+temp+"\n");
			
		}
		return tempBuff.toString();
	}
	
	public static void main (String args[]){
		try{
			IniFileReader ini = new IniFileReader(args[0]);
			System.out.println(ini.getString());
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	


}
