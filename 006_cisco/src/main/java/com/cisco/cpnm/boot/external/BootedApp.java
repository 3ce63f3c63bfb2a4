package com.cisco.cpnm.boot.external;

/**
 * The interface to be implemented by any application wishing to participate in the
 * bootstrap management system as a defined bootstrapped application.
 */
public interface BootedApp
{
    /**
     * Provide a back reference to the application to make the various lifecycle
     * methods callable.
     */
    public void setBootApp(BootApp ba);

    /**
     * Called to initialize the application.
     */
    public void init();

    /**
     * Called to start the application.
     */
    public void start();

    /**
     * Called to stop the application.
     */
    public void stop();

    /**
     * Called to destroy the application.
     */
    public void destroy();
}
