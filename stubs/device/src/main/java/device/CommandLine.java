/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The stand-in's command line, shared by every front: a login, the user and privileged levels,
 * configuration mode, a service blade ("session ...", prompt Blade>) and a few show and terminal
 * commands, each word of which may be cut to a unique prefix ("sh ver"). It echoes what is typed,
 * answers DEL and BS with "\b \b", and takes "\r\n", "\r\0", "\r" and "\n" as Enter. What it
 * writes goes out once no more input is waiting, so a line that arrives at once is echoed at once.
 */
public class CommandLine {

    private static final String HOST = "Router";
    private static final String INVALID = "% Invalid input detected at '^' marker.";
    private static final String VERSION =
        "Stand-in Software, Version 12.2(1), RELEASE SOFTWARE\r\n"
        + "ROM: Bootstrap program is the device stand-in\r\n"
        + HOST + " uptime is 0 minutes\r\n"
        + "Configuration register is 0x2102";

    /** The words that "?" lists: commands, and the words after a command. */
    private static final String[] EXEC_WORDS =
        {"configure", "disable", "enable", "exit", "show", "terminal"};
    private static final String[] CONFIG_WORDS = {"end", "exit"};
    private static Hashtable _help = new Hashtable();
    static {
        _help.put("configure", new String[] {"terminal"});
        _help.put("show", new String[] {"privilege", "running-config", "version"});
        _help.put("terminal", new String[] {"length", "width"});
    }

    private Settings _settings;
    private InputStream _in;
    private OutputStream _out;
    private int _level;
    private boolean _config = false;
    // The last byte was CR, so an LF or NUL right after it belongs to the same Enter.
    private boolean _afterCR = false;
    private String _host = HOST;

    //--------------------------------------------------------------------------
    public CommandLine(Settings settings) {
        _settings = settings;
        _level = settings._privilege;
    }

    //--------------------------------------------------------------------------
    /**
     * Runs the command line until the input ends or "exit" ends the session. With login true it
     * asks for the user name and password first.
     */
    public void run(InputStream in, OutputStream out, boolean login) throws IOException {
        _in = in;
        _out = out;
        if (login && !login()) {
            return;
        }
        write(prompt());
        String line;
        while ((line = readLine(true)) != null) {
            if (!execute(expand(line))) {
                write("\r\n");
                _out.flush();
                return;
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Asks for user name and password until they match; false if the input ends first.
     */
    private boolean login() throws IOException {
        while (true) {
            write("Username: ");
            String user = readLine(true);
            if (user == null) {
                return false;
            }
            write("\r\nPassword: ");
            String password = readLine(false);
            if (password == null) {
                return false;
            }
            if (user.equals(_settings._user) && password.equals(_settings._password)) {
                write("\r\n\r\n");
                return true;
            }
            write("\r\n% Login invalid\r\n\r\n");
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Runs one command and writes its reply; false ends the session.
     */
    private boolean execute(String cmd) throws IOException {
        if (cmd.length() == 0) {
            reply(null);
        } else if (_config) {
            if (cmd.equals("exit") || cmd.equals("end")) {
                _config = false;
                reply(null);
            } else {
                reply(INVALID);
            }
        } else if (cmd.equals("exit")) {
            return false;
        } else if (cmd.equals("enable") || cmd.startsWith("enable ")) {
            return enable(level(cmd.substring(6), 15));
        } else if (cmd.equals("disable") || cmd.startsWith("disable ")) {
            int level = level(cmd.substring(7), 1);
            if (level < 0 || level > _level) {
                reply(INVALID);
            } else {
                _level = level;
                reply(null);
            }
        } else if (cmd.startsWith("session ")) {
            // a service blade: its own login and command line, until its "exit"
            CommandLine blade = new CommandLine(_settings);
            blade._host = "Blade";
            blade._afterCR = _afterCR;
            write("\r\n");
            blade.run(_in, _out, true);
            _afterCR = blade._afterCR;
            write(prompt());
        } else if (cmd.equals("show privilege")) {
            reply("Current privilege level is " + _level);
        } else if (cmd.equals("show version")) {
            reply(VERSION);
        } else if (cmd.equals("show running-config") && _level > 1) {
            reply("!\r\nhostname " + _host + "\r\n!\r\nusername " + _settings._user + " privilege "
                + _settings._privilege + "\r\n!\r\nend");
        } else if (cmd.equals("terminal length 0") || cmd.equals("terminal width 0")) {
            reply(null);
        } else if (cmd.equals("configure terminal") && _level > 1) {
            _config = true;
            reply("Enter configuration commands, one per line.  End with CNTL/Z.");
        } else {
            reply(INVALID);
        }
        return true;
    }

    //--------------------------------------------------------------------------
    /**
     * Writes each word of the line that is a unique prefix of a command, or of a word that may
     * follow the command, in full: "sh ver" gives "show version". Other words stay as typed.
     */
    private String expand(String line) {
        Vector words = new Vector();
        StringTokenizer st = new StringTokenizer(line);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            String[] choices = choices(words);
            String found = null;
            for (int i = 0; choices != null && i < choices.length; i++) {
                if (choices[i].startsWith(word)) {
                    found = (found == null) ? choices[i] : word;
                }
            }
            words.addElement(found == null ? word : found);
        }
        return String.join(" ", words);
    }

    //--------------------------------------------------------------------------
    /**
     * The words that may follow the given ones: a command first, then the word after it.
     */
    private String[] choices(Vector words) {
        if (words.isEmpty()) {
            return _config ? CONFIG_WORDS : EXEC_WORDS;
        }
        return (words.size() == 1 && !_config) ? (String[]) _help.get(words.firstElement()) : null;
    }

    //--------------------------------------------------------------------------
    /**
     * Goes to the given level, asking up to three times for the enable password to go up; false
     * if the input ends first.
     */
    private boolean enable(int level) throws IOException {
        if (level < 0) {
            reply(INVALID);
            return true;
        }
        if (level > _level) {
            int tries = 0;
            String password = null;
            do {
                write("\r\nPassword: ");
                password = readLine(false);
                if (password == null) {
                    return false;
                }
            } while (!password.equals(_settings._enable) && ++tries < 3);
            if (tries == 3) {
                reply("% Bad secrets\r\n");
                return true;
            }
        }
        _level = level;
        reply(null);
        return true;
    }

    //--------------------------------------------------------------------------
    /**
     * Reads a privilege level from the text after the command word: the default if there is
     * none, -1 if it is no level.
     */
    private static int level(String arg, int dflt) {
        arg = arg.trim();
        if (arg.length() == 0) {
            return dflt;
        }
        try {
            int level = Integer.parseInt(arg);
            return (level <= 15) ? level : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    //--------------------------------------------------------------------------
    private String prompt() {
        if (_config) {
            return _host + "(config)#";
        }
        return _host + (_level > 1 ? "#" : ">");
    }

    //--------------------------------------------------------------------------
    /**
     * Ends the command's line, then writes its output, if any, and the prompt.
     */
    private void reply(String output) throws IOException {
        write("\r\n" + (output == null ? "" : output + "\r\n") + prompt());
    }

    //--------------------------------------------------------------------------
    /**
     * Reads one line, echoing it if echo is true. A "?" lists the words that may come next and
     * shows the line again. Returns null at the end of the input.
     */
    private String readLine(boolean echo) throws IOException {
        StringBuffer line = new StringBuffer();
        while (true) {
            if (_in.available() == 0) {
                _out.flush();
            }
            int c = _in.read();
            if (c == -1) {
                return null;
            }
            if (_afterCR) {
                _afterCR = false;
                if (c == '\n' || c == 0) {
                    continue;
                }
            }
            if (c == '\r' || c == '\n') {
                _afterCR = (c == '\r');
                return line.toString();
            }
            if (c == 8 || c == 127) {
                if (line.length() > 0) {
                    line.setLength(line.length() - 1);
                }
                if (echo) {
                    write("\b \b");
                }
            } else if (c == '?' && echo) {
                write("?\r\n" + help(line.toString()) + "\r\n\r\n" + prompt() + line);
            } else {
                line.append((char) c);
                if (echo) {
                    write(String.valueOf((char) c));
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Lists, one per line, the words that can complete the last word of typed, or follow it when
     * typed ends in a space.
     */
    private String help(String typed) {
        Vector words = new Vector();
        StringTokenizer st = new StringTokenizer(typed);
        while (st.hasMoreTokens()) {
            words.addElement(st.nextToken());
        }
        String prefix = "";
        if (typed.length() > 0 && !typed.endsWith(" ")) {
            prefix = (String) words.lastElement();
            words.removeElementAt(words.size() - 1);
        }
        String[] choices = choices(words);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; choices != null && i < choices.length; i++) {
            if (choices[i].startsWith(prefix)) {
                sb.append(sb.length() == 0 ? "" : "\r\n").append("  ").append(choices[i]);
            }
        }
        return (sb.length() == 0) ? "% Unrecognized command" : sb.toString();
    }

    //--------------------------------------------------------------------------
    private void write(String s) throws IOException {
        _out.write(s.getBytes("ISO-8859-1"));
    }
}
