package com.cisco.nm.util;

//------------------------------------------------------------------------------------------
//CredentialedHostname
//------------------------------------------------------------------------------------------
/**
 * Instances of class CredentialedHostname represent unique identifiers of
 * equipment and ways to access it, which are part of URIs or URI like, human
 * readable configuration files.
 * <br>
 * Syntax of CredentialedHostname instances:
 * <br>
 * <pre>
 * [username][":"[loginpw[":"enablepw]]@]hostname[":"portno]["/"filename]
 * </pre>
 * <p>
 * Example:
 * </p>
 *
 * <pre>
 * jdoe:secret:enable@router.example:2022
 * </pre>
 *
 * <br>
 */

public class CredentialedHostname {

    // --------------------------------------------------------------------------------
    // Data
    // --------------------------------------------------------------------------------
    public String  _username;
    public String  _loginpw;
    public String  _enablepw;
    public String  _hostname; // must not be null
    public Integer _portno;   // null designates undefined
    public String  _filename;

    // ================================================================================
    //
    // Functions
    //
    // ================================================================================

    // --------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------
    /**
     * Construct a <code>CredentialedHostname</code> from a given <code>String</code>.
     *
     * @param s     The <code>String</code> representing this object.
     */
    public CredentialedHostname(String s) {
        // s must not be null. The parts are cut off from the right-hand side of the syntax first:
        // filename, then credentials, then port.
        int p;

        //
        // [filename]
        //
        // filesnames may contain things like
        // 'projects/NMS/src/com/cisco/visualinventory'
        //
        if ((p = s.indexOf('/')) > -1) {
            // Cut first at the first '/', so '@' or ':' inside a path is never read as credentials
            // or port. _filename keeps the leading '/'.
            _filename = s.substring(p);
            s = s.substring(0, p);
        }

        //
        // [username][:loginpw][:enablepw]@...
        //
        if ((p = s.indexOf('@')) > -1) {
            // Split at the first '@' left after the filename is removed. Fields beyond the third
            // are ignored.
            String[] ss = Str.split(s.substring(0, p), ':');
            s = s.substring(p + 1);
            if (ss.length >= 1) {
                _username = Str.ecmaUnescaped(ss[0]);
            }
            if (ss.length >= 2) {
                _loginpw = Str.ecmaUnescaped(ss[1]);
            }
            if (ss.length >= 3) {
                _enablepw = Str.ecmaUnescaped(ss[2]);
            }
        }

        //
        // [hostname]:portno
        //
        if ((p = s.indexOf(':')) > -1) {
            // Everything after the first ':' must be a decimal integer. Otherwise, including when
            // it is empty, the Integer constructor throws NumberFormatException.
            _portno = new Integer(s.substring(p + 1));
            s = s.substring(0, p);
        }
        // Whatever remains becomes the hostname, possibly "", so _hostname is never null after
        // parsing.
        _hostname = Str.ecmaUnescaped(s);
    }

    // --------------------------------------------------------------------------------
    // getPort
    // --------------------------------------------------------------------------------
    /**
     * Return the {@code CredentialedHostname}'s port.
     *
     * @param defaultVal    The default value to return in case no port is set.
     *
     * @return the port set for this object or the default value provided
     */
    public int getPort(int defaultVal) {
        return (_portno == null) ? defaultVal : _portno.intValue();
    }

    // --------------------------------------------------------------------------------
    // toAscii
    // --------------------------------------------------------------------------------
    /**
     * Return an ASCII representation of all data.
     *
     * @return the <code>String</code> representing this address.
     */
    public String toAscii() {
        StringBuffer sb = new StringBuffer();
        // Unset fields print as "null".
        sb.append("_username = "); sb.append(_username); sb.append("\n");
        sb.append("_loginpw  = "); sb.append(_loginpw ); sb.append("\n");
        sb.append("_enablepw = "); sb.append(_enablepw); sb.append("\n");
        sb.append("_hostname = "); sb.append(_hostname); sb.append("\n");
        sb.append("_portno   = "); sb.append(_portno  ); sb.append("\n");
        sb.append("_filename = "); sb.append(_filename); sb.append("\n");
        return sb.toString();
    }


    // --------------------------------------------------------------------------------
    // toString
    // --------------------------------------------------------------------------------
    /**
     * Return the string representation of this <code>CredentialedHostname</code>.
     *
     * @return the <code>String</code> representing this address.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // "@" is written whenever any credential is set. A password without a username gives
        // ":pw@host".
        if (_username != null || _loginpw != null || _enablepw != null) {
            if (_username != null) { sb.append(Str.ecmaEscaped(_username)); }
            if (_loginpw  != null) { sb.append(":" + Str.ecmaEscaped(_loginpw )); }
            if (_enablepw != null) { sb.append(":" + Str.ecmaEscaped(_enablepw)); }
            sb.append("@");
        }
        sb.append(Str.ecmaEscaped(_hostname));
        if (_portno != null) {
            sb.append(":" + _portno);
        }
        if (_filename != null) {
            sb.append(_filename);
        }
        return sb.toString();
    }


    // --------------------------------------------------------------------------------
    // main
    // --------------------------------------------------------------------------------
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Prints each argument next to its reparsed and re-serialised form.
            System.out.println(Str.quoted(arg) + " --> " + new CredentialedHostname(arg));
        }
    }


}
