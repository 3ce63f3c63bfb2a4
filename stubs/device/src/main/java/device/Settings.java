/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

import java.util.Hashtable;

/**
 * The stand-in's arguments: -user U -password P -enable E -dir D [-keys F], and one -FRONT PORT
 * per front to start; -ssh1ciphers C sets the SSH1 front's ciphers, -privilege N the level that
 * a login lands at.
 */
public class Settings {

    public String _user;
    public String _password;
    public String _enable;

    /** The privilege level that a login lands at, as IOS's "username U privilege N" sets it. */
    public int _privilege = 1;

    /** The file folder that scp works in. */
    public String _dir = ".";

    /** The ciphers the SSH1 front offers: "3des", "des" or "3des,des". */
    public String _ssh1Ciphers = "3des,des";

    /** A file of OpenSSH public keys that may log in as _user, or null. */
    public String _keys;

    /** Front name (such as "ssh2") to its port, for each -FRONT PORT argument. */
    public Hashtable _ports = new Hashtable();

    //--------------------------------------------------------------------------
    public Settings(String[] args) {
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) {
                throw new IllegalArgumentException("No value after " + args[i]);
            }
            String name = args[i];
            String value = args[i + 1];
            if (name.equals("-user")) {
                _user = value;
            } else if (name.equals("-password")) {
                _password = value;
            } else if (name.equals("-enable")) {
                _enable = value;
            } else if (name.equals("-dir")) {
                _dir = value;
            } else if (name.equals("-ssh1ciphers")) {
                _ssh1Ciphers = value;
            } else if (name.equals("-keys")) {
                _keys = value;
            } else if (name.equals("-privilege")) {
                _privilege = Integer.parseInt(value);
            } else if (name.startsWith("-")) {
                _ports.put(name.substring(1), Integer.valueOf(value));
            } else {
                throw new IllegalArgumentException("Unknown argument " + name);
            }
        }
    }
}
