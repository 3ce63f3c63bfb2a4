/*
 * Shows a startup failure inside the applet. show adds a styled log pane to the applet's content
 * pane, writes a bold localized "Error" header, then appends one localized message chosen by the
 * error code given to the constructor.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.util.StyledLog;
import com.cisco.cpnm.i18n.ResourceBundleHandler;

import javax.swing.JApplet;

class StartupError {
    
    /**
     * NO_ERROR, or any code not listed here, produces only the header.
     */
    static final int NO_ERROR = 0;
    static final int PARSE_ERROR = 1;
    static final int MAJ_VER_ERROR = 2;
    static final int JRE_VER_ERROR = 3;
    static final int BOOT_VER_ERROR = 4;
    
    private int error;
    private JApplet applet;
    private ComponentDb compDb; 
    
    //resource bundle for message translation
    private ResourceBundleHandler rbh = ResourceBundleHandler.getInstance(); 
    
    private StyledLog errorPane;
    
    StartupError(int error, JApplet applet, ComponentDb compDb) {
        this.error = error;
        this.applet = applet;
        this.compDb = compDb;
    }
    
    void show() {
        // The pane must be added first, because each message method appends to errorPane, which
        // stays null until addErrorPane runs.
        addErrorPane();
        if (error == PARSE_ERROR) {
            showParseError();
        } else if (error == MAJ_VER_ERROR) {
            showMajVerError();
        } else if (error == JRE_VER_ERROR) {
            showJreVerError();
        } else if (error == BOOT_VER_ERROR) {
            showBootVerError();
        }
        showDetails();
    }

    private void addErrorPane() {
        errorPane = new StyledLog();
        applet.getContentPane().add(errorPane.getUi());
        errorPane.setBold(true);
        errorPane.append(getLocalizedString("Error\n"));
        errorPane.setBold(false);
    }
    
    private void showParseError() {
        errorPane.append(getLocalizedString("None of the version files parsed correctly."));
    }
    
    private void showMajVerError() {
        errorPane.append(getLocalizedString("None of the version files were major-version-compatible."));
    }

    private void showJreVerError() {
        errorPane.append(getLocalizedString("None of the version files were JRE-version-compatible."));
    }

    private void showBootVerError() {
        errorPane.append(getLocalizedString("None of the version files were Boot-version-compatible."));    	
    }
    
    private void showDetails() {
    }

    /**
     * The keys are the English message texts themselves, looked up through the shared resource
     * bundle handler.
     */
    protected String getLocalizedString(String key) {
        return rbh.getString(key);
    }

}
