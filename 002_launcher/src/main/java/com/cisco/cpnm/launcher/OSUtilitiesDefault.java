package com.cisco.cpnm.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * OSUtilitiesDefault class provides a common base class on top of which
 * OS specific classes are written.
 *
 */
abstract class OSUtilitiesDefault{
    
    public String getNativeCommandResult(String[] commandArray,File dir){
        
        // Both reader threads append to this one buffer. Its appends are synchronized, but stdout
        // and stderr lines can interleave in any order.
        StringBuffer buffer = new StringBuffer("");
     	try{
            Process process = Runtime.getRuntime().exec(commandArray,null,dir);  
            
			/*
	         * Both the error and the output streams are read in separate threads
	         * so that the process does not block on a full buffer.
	         */
	       StreamHandlerUtility errHandler = new StreamHandlerUtility(process.getErrorStream(),buffer);
	       errHandler.start();
			
	       StreamHandlerUtility inpHandler = new StreamHandlerUtility(process.getInputStream(),buffer);
	       inpHandler.start();
            
            int processExitValue = process.waitFor();    
            // Joining both readers after the exit makes sure all output is in the buffer before
            // the failure marker is added and the result returned.
            errHandler.join();
            inpHandler.join();
            if(processExitValue != 0){
            	buffer.append(OSUtilities.NATIVE_COMMAND_FAILED_MSG);
            }
        }
		catch(Exception e){
            // If the command cannot start or the wait is interrupted, the trace is printed and
            // whatever was gathered, possibly empty, is returned.
            e.printStackTrace();
        }       
        return buffer.toString();
    }

	
	/*
     * Default implementation, returns an empty string.
     */
    public String getAdminPassword(String message) throws Exception
	{
		return("");
	}

    
 	/*
     * StreamHandlerUtility class reads the text from a native process stream into a shared buffer,
     * so that the steps done or the errors encountered during the process can be reported.
     * It runs in a separate thread since the native process may block if its stream is not read.
     *
     */
    
    
    static class StreamHandlerUtility extends Thread{
		private InputStream iStream;
		private InputStreamReader isr = null;
		private BufferedReader br = null;
		private StringBuffer buffer = null;
		
    	StreamHandlerUtility(InputStream inputStream,StringBuffer buffer){
			iStream = inputStream;
			this.buffer = buffer;
    	}
    	
        public void run(){
            try{
                isr = new InputStreamReader(iStream);
                br = new BufferedReader(isr);
            	String line = null;
                while((line = br.readLine()) != null){
                	// Each line is followed by " \n ", so output comes back as one space-padded
                	// string.
                	buffer.append(line + " \n ");                
                }
            }catch(Throwable t){
				// A read failure is recorded in the output. Failures without a message are
				// dropped.
				if(t.getMessage() != null){
					buffer.append(t.getMessage() + " \n ");
				}
            }finally{
				try{
					if(isr != null){
						// Closing the reader also closes the process stream it wraps.
						isr.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
            }
        }        
    }    
}
