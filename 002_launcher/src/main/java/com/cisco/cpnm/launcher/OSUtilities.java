package com.cisco.cpnm.launcher;

import java.io.File;

/**
 * Implementations are picked per platform by OSAdapter.getDefaultUtils().
 */
public interface OSUtilities {
    /**
     * getNativeCommandResult adds this to the command output on a non-zero exit code, so callers
     * find a failure by looking for this text.
     */
    public static final String NATIVE_COMMAND_FAILED_MSG = "Process Failed: Non-zero exit value";
	
    /**
     * This method returns the output to a command run on native OS.
     * @param commandArray StringArray containing the command to be executed
     * @param dir Working directory to execute the command.
     */
    public String getNativeCommandResult(String[] commandArray,File dir);
    
    
    /**
     * This method launches the web browser with the given url
     * @param url URL which needs to be launched in the Web Browser.
     */
    public void launchBrowser(String url) throws Exception;
    
    
    /**
     * This method is used to set the default look and feel for the application.
     */
    public void setLookAndFeel() throws Exception;
	
    
	/**
     * Opens the given text file.
     * @param filename The text file name to be opened.
     */
    public void openTextFile(String filename) throws Exception;
    

    /**
     * Prompt User for Password
     * @return 	- String representing Password or - an empty String
     */
    public String getAdminPassword(String message) throws Exception;

    /**
     * Launch Telnet Window 
     */
    public void launchTelnetProcess(String ipAddress) throws Exception;
}
