package com.cisco.cpnm.launcher;

/**
 * This class invokes the respective OS specific utilities classes
 * 
 */
public class OSAdapter {
	
    private static OSUtilities osUtils = null;

    /**
     * This method is used to get the utilities class specific for that particular OS.
     * @return Returns the respective OSUtilities object.
     */
    public static OSUtilities getDefaultUtils(){
    	// The choice is made from the os.name prefix and cached. Every other system gets the
    	// plain Unix utilities.
    	if (osUtils == null) {
	        if(System.getProperty("os.name").startsWith("Mac")){
	            osUtils = new OSUtilitiesMacOSX();
	        }else if(System.getProperty("os.name").startsWith("Windows")){
	            osUtils = new OSUtilitiesWindows();
	        }else{
	            osUtils = new OSUtilitiesUnix();
	        }
    	}
        return osUtils;
    }
}
