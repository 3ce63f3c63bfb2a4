/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

/**
 * One way into the stand-in (SSH2, SSH1, telnet), listening on 127.0.0.1.
 */
public interface Front {

    /** The port it listens on. */
    int port();

    /** Stops listening and ends its sessions. */
    void stop();
}
