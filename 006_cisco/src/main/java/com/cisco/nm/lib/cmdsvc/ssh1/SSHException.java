package com.cisco.nm.lib.cmdsvc.ssh1;

/**
 * A failure of the SSH1 transport
 */
public class SSHException extends Exception {

  public SSHException(String msg) {
    super(msg);
  }
}
