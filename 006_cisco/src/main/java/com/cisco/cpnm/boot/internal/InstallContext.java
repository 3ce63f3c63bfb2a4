package com.cisco.cpnm.boot.internal;

import java.net.URL;

/**
 * Describes a location (codebase) from which loadable Bootapp
 * Components are discovered and installed.
 *
 */
public abstract class InstallContext {

  /**
   * The codebase URL of this context.
   */
  protected URL codebase = null;

  /**
   * The URL is stored as given and returned unchanged by getCodebase.
   */
  public InstallContext(URL codebase) {
    this.codebase = codebase;
  }

  public URL getCodebase() {
    return codebase;
  }

}
