/*
 * Carries the parameters and counters of an authentication run against a device: session and
 * command, credential repository with user and password types, attempt count, initial and target
 * platforms, enable flag and privilege level. Fields are package-private, so classes in the same
 * package read and update them directly; only _initState is public.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAType;

import java.util.Stack;

public class AuthData {

    Session            _session;
    String             _cmd;
    String             _deviceId;
    DAARepositoryIf    _repository;
    DAAType            _userType;
    DAAType            _passType;
    int                _attempts;
    int                _tries;
    Platform           _initialPlatform;
    Platform           _targetPlatform;
    boolean            _isEnable;
    int                _privLevel;
    Stack              _states;

    public  AuthState  _initState;

    public AuthData(Session session,
                    String cmd,
                    String deviceId,
                    DAARepositoryIf repository,
                    DAAType userType,
                    DAAType passType,
                    int attempts,
                    Platform initialPlatform,
                    Platform targetPlatform,
                    boolean isEnable,
                    int privLevel)
    {
        _session          = session;
        _cmd              = cmd;
        _deviceId         = deviceId;
        _repository       = repository;
        _userType         = userType;
        _passType         = passType;
        _attempts         = attempts;
        // No tries yet; this is counted separately from the _attempts passed in.
        _tries            = 0;
        _initialPlatform  = initialPlatform;
        _targetPlatform   = targetPlatform;
        _isEnable         = isEnable;
        _privLevel        = privLevel;
        _states           = new Stack();
        // Every new instance starts in the Connected state.
        _initState        = AuthState.Connected;
    }

    /**
     * Dumps one labelled line per field after a leading newline, omitting _states and _initState.
     */
    public String toString()
    {
        String s = "\n";
        s = s + "Session:         " + _session + "\n";
        s = s + "cmd:             " + _cmd + "\n";
        s = s + "deviceId:        " + _deviceId + "\n";
        s = s + "repository:      " + _repository + "\n";
        s = s + "userType:        " + _userType + "\n";
        s = s + "passType:        " + _passType + "\n";
        s = s + "attempts:        " + _attempts + "\n";
        s = s + "tries:           " + _tries + "\n";
        s = s + "initialPlatform: " + _initialPlatform + "\n";
        s = s + "targetPlatform:  " + _targetPlatform + "\n";
        s = s + "isEnable:        " + _isEnable + "\n";
        s = s + "privLevel:       " + _privLevel + "\n";
        return s;
    }
}
