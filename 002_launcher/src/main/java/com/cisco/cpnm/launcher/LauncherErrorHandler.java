package com.cisco.cpnm.launcher;

import com.cisco.cpnm.i18n.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  This class is responsible for error display related to applet launch failure. 
 * Its package level to allows access by other helper classes in the same package
 */
final class LauncherErrorHandler
{  
    
	/**
     * Display an error message on screen.
     * @param error Error message to display.
     * @param exitApplication A boolean variable indicating whether exit application 
     * in case of the window close.
     */
    static void showError(String error,boolean exitApplication)
    {
        // A new frame is built on every call, so each error opens its own window.
        JFrame errorFrame = new JFrame();
        JTextArea textArea = new JTextArea();
        
        // Setting the window title
        errorFrame.setTitle(getLocalizedString("Startup Error"));
               
        // Closing this window ends the whole JVM only when exitApplication is true. Otherwise
        // closing disposes the frame.
        if(exitApplication){
            WindowListener winListener = new WindowAdapter(){
                public void windowClosing(WindowEvent evt){
                    System.exit(0);                  
                }
                
            };
            // Associating the listeners to the error window
            errorFrame.addWindowListener(winListener); 
        } else {
            errorFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        
        // Setting the window size and its position
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame is half the screen wide and 30% high, and centred. A 1920x1080 screen gives a
        // 960x324 frame at (480, 378).
        int appWidth = (int)(screenDimension.width * 0.5);
        int appHeight = (int)(screenDimension.height * 0.3);
        int appXCoord = (screenDimension.width/2 - appWidth /2 );
        int appYCoord = (screenDimension.height /2 -appHeight/2);
        errorFrame.setSize(appWidth,appHeight);
        errorFrame.setLocation(appXCoord,appYCoord);
        
        
        // Showing the error message in scroll bar
        textArea.setEditable(false);        
       JScrollPane  scrollPane = new JScrollPane();
        scrollPane.getViewport().add(textArea);
        errorFrame.getContentPane().add(scrollPane);

            
        // Set the error message text and show the frame.
        textArea.setText(getLocalizedString(error));
        // The text shown is the bundle value for error, which is used as a key, so callers pass a
        // key rather than display text.
        errorFrame.show();
        errorFrame.requestFocus();        
    }
    
    /**
     * Get the localized value for the given key.
     * @param key Key for which resource id to be retrieved.
     */
    private static String getLocalizedString(String key){
        // Both the window title and the error message go through this lookup.
        return ResourceBundleHandler.getInstance().getString(key);
    }
}
