package com.cisco.nm.lib.cmdsvc.telnet;

import java.util.Vector;

/**
 *  <b>LoginData</b> is what the login states work on: the transport, the credentials and the
 *  read timeout during login.
 *  @see LoginState
 */
class LoginData
{
    TelnetTransport _transport;
    String          _username;
    String          _password;
    int             _timeout;
    /**
     * With this set, the wait for a login prompt ends after a watch dog time.
     */
    boolean         _forceTimeout = false;
    /**
     * The states passed, in order; set by LoginStateMachine.cycle().
     */
    Vector          _states;

    LoginData(TelnetTransport transport, String username, String password, int timeout)
    {
        _transport = transport;
        _username  = username;
        _password  = password;
        _timeout   = timeout;
    }
}
