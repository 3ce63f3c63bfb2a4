/*
 * The device stand-in: a plain replacement for the network device (a switch or router reached
 * over SSH2, SSH1 or telnet, with its file system reached by scp) that the command service and
 * file copy libraries of 006_cisco talk to. No device is available to this project, and none is
 * rebuilt here: the stand-in only answers the few commands the libraries' own jobs send, on
 * 127.0.0.1 alone.
 */
package device;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Starts the fronts named by the arguments:
 * <pre>
 * -user U -password P -enable E -dir D [-keys F] [-privilege N] [-ssh2 PORT] ...
 * </pre>
 * Port 0 takes a free port; port() tells which.
 */
public class DeviceStandIn {

    private Hashtable _fronts = new Hashtable();

    //--------------------------------------------------------------------------
    public static void main(String[] args) throws Exception {
        DeviceStandIn device = start(args);
        for (Enumeration e = device._fronts.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            System.out.println(name + " listening on 127.0.0.1:" + device.port(name));
        }
        synchronized (device) {
            device.wait();
        }
    }

    //--------------------------------------------------------------------------
    public static DeviceStandIn start(String... args) throws Exception {
        Settings settings = new Settings(args);
        DeviceStandIn device = new DeviceStandIn();
        try {
            for (Enumeration e = settings._ports.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                int port = ((Integer) settings._ports.get(name)).intValue();
                Front front;
                if (name.equals("ssh2")) {
                    front = new Ssh2Front(settings, port);
                } else if (name.equals("ssh1")) {
                    front = new Ssh1Front(settings, port);
                } else if (name.equals("telnet")) {
                    front = new TelnetFront(settings, port);
                } else {
                    throw new IllegalArgumentException("Unknown argument -" + name);
                }
                device._fronts.put(name, front);
            }
        } catch (Exception e) {
            device.stop();
            throw e;
        }
        return device;
    }

    //--------------------------------------------------------------------------
    /**
     * The port of the named front, such as "ssh2".
     */
    public int port(String front) {
        return ((Front) _fronts.get(front)).port();
    }

    //--------------------------------------------------------------------------
    public void stop() {
        for (Enumeration e = _fronts.elements(); e.hasMoreElements();) {
            ((Front) e.nextElement()).stop();
        }
    }
}
