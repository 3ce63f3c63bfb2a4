/*
 * Declares the host services a bootstrapped application can use: codebase, parameters, applet
 * context, content pane, interface lookup by Class, launcher status updates and a console log
 * file.
 */
package com.cisco.cpnm.boot.external;

import java.applet.AppletContext;
import java.awt.Container;
import java.io.File;
import java.net.URL;

public interface BootApp
{
    public URL getCodeBase();

    public String getParameter(String paramName);

    public AppletContext getAppletContext();

    public Container getContentPane();

    public Object getInstance(Class intfType);

    public boolean supports(Class intfType);

    public void setLauncherStatusManager(LauncherStatus pbar);

    public void updateLauncherStatus(String txt);

    public void setConsoleLogFile(File logfile);

    public File getConsoleLogFile();
}
