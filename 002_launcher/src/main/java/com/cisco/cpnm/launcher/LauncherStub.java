package com.cisco.cpnm.launcher;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

/**
 * This Class is responsible for providing the services to the applet
 */
final class LauncherStub implements AppletStub
{

    /**
     * This stays null until setAppletContext is called.
     */
    private AppletContext appCon;
    
    /** Hash map to temporarily store the server specific parameters */ 
    private HashMap parameterMap;

    private URL codeBase = null;

    /**
     * Noop is implemented in this method. <br>
     * This can be used for implementing the desired functionality when a request is received to resize the specified applet.
     *  
     * @param width New width of the applet
     * @param height New Height of the applet
     */
    public void appletResize(int width, int height)
    {
        
    }

    /**
     * The applet is never reported as active.
     * @return boolean of false 
     * 
     */
    public boolean isActive()
    {
        // Always false, whatever the launch state.
        return false;
    }

    /**
    * This method returns the applet context.
    * @return the AppletContext object.
    */

    public AppletContext getAppletContext()
    {
        return appCon;
    }
    
    
    /**
     * This method sets the applet context.
     * @param appCon
     */
   public void setAppletContext(AppletContext appCon)
    {
        this.appCon = appCon;
    }
    
    
   /**
    * Returns the code base if one has been set,
    * else creates a dummy code base URL from the DEVICE parameter.
    */   
    public URL getCodeBase(){
    	
    	if (codeBase == null) {
    	
        URL dummyCodeBase = null;
        // If DEVICE is absent, the host becomes the text "null".
        String ip = getParameter("DEVICE");
        String urlString = "http://" + ip + "/level/15/";
            
        try {
            dummyCodeBase = new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // This is null if the URL cannot be parsed.
        return dummyCodeBase;
        
    	} else {
    		return codeBase;
    	}
    
    }

   /**
    * @param codeBase
    */
   public void setCodeBase(URL codeBase) {
        this.codeBase = codeBase;
    }
   
   /**
     * No document base is available; always returns null.
     */ 
   
   public URL getDocumentBase(){    	
	    
   	    // Always null.
	    return null;
	}       

    /**
     * Noop; the document base is not stored.
     * @param doc URL whose document base needs to be set.
     */
    public void setDocumentBase(URL doc)
    {
        
    }

    
    
   
    /**
     * Method to get the Parameter value from the HashMap
     * @param name parameter name whose value is required.
     * @return String containing the parameter value.
     */
    public String getParameter(String name)
    {
        String value = null;
        
       // setParameterMap must have been called first. A missing key, or a key mapped to null,
       // yields null. Otherwise the value's toString() is returned.
       if(parameterMap.get(name) != null){
            
            value = parameterMap.get(name).toString();
            
            if(value != null){
                return value;
            }
        }
        return null;
    }
    
    
    
    /**
     * @param map
     */
    public void setParameterMap(HashMap map) 
    {
        this.parameterMap = map;
    }

	
    
}
