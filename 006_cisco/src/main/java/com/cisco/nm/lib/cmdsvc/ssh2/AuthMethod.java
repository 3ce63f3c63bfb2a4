/*
 * Maps SSH user-authentication method names to shared handler instances and defines the
 * authenticate contract each handler carries out over an engine. A caller looks up a handler by
 * the name the server offered, then calls authenticate.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import java.io.IOException;

public abstract class AuthMethod {
  public static final String PubKey_Str = "publickey";
  public static final String Password_Str = "password";
  public static final String HostBased_Str = "hostbased";
  public static final String KbdInteract_Str = "keyboard-interactive";

  static final AuthMethod PubKey = new AuthMethod_PubKey();
  static final AuthMethod Password = new AuthMethod_Password();
  static final AuthMethod HostBased = new AuthMethod_HostBased();
  static final AuthMethod KbdInteract = new AuthMethod_KbdInteract();

  String _name;

  /**
   * Exact, case-sensitive match against the four name constants; any other name yields null.
   */
  static AuthMethod getMethod(String method)
  {
    if (method.equals(PubKey_Str)) {
      return PubKey;
    } else if (method.equals(Password_Str)) {
      return Password;
    } else if (method.equals(HostBased_Str)) {
      return HostBased;
    } else if (method.equals(KbdInteract_Str)) {
      return KbdInteract;
    } else {
      return null;
    }
  }

  /**
   * Returns the final SUCCESS or FAILURE message; AuthMgr treats a null result the same as
   * failure.
   */
  abstract MsgAuth authenticate(Ssh2Engine engine,
                                AuthModule authmod,
                                Ssh2String username,
                                String service)
      throws Ssh2Exception, IOException;

  public String toString()
  {
    return new StringBuffer("AuthMethod<").append(_name).append(">").toString();
  }
}
