package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.dice.daa.DAAUsageState;
import device.DeviceStandIn;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Test helpers: the device stand-in on 127.0.0.1 (user admin, password secret, enable password
 * en) and the caller's DAA repository.
 */
class Device {
    static DeviceStandIn start(String... fronts) throws Exception {
        String[] args = new String[8 + fronts.length];
        System.arraycopy(new String[] {"-user", "admin", "-password", "secret", "-enable", "en",
            "-dir", System.getProperty("java.io.tmpdir")}, 0, args, 0, 8);
        System.arraycopy(fronts, 0, args, 8, fronts.length);
        return DeviceStandIn.start(args);
    }

    /** A CmdSvc for the front, set to the repository but not connected. */
    static CmdSvc create(DeviceStandIn d, String protocol, String platform, DAARepositoryIf repo)
        throws Exception {
        CmdSvc c = CmdSvcFactory.create(protocol, InetAddress.getByName("127.0.0.1"),
            d.port(protocol), platform);
        c.setDAARepository(repo);
        return c;
    }

    static CmdSvc connect(DeviceStandIn d, String protocol) throws Exception {
        CmdSvc c = create(d, protocol, "ios", new Repo().put("r1", "admin", "secret", "en"));
        c.connect("r1");
        return c;
    }

    /**
     * An in-memory repository. Each attribute may hold several values: the first one whose use
     * has not failed is handed out, as if the user had typed a new one after each failure.
     */
    static class Repo implements DAARepositoryIf {
        Hashtable _tab = new Hashtable();

        Repo put(String device, DAAType type, String value) {
            Vector v = (Vector) _tab.get(device + type);
            if (v == null) _tab.put(device + type, v = new Vector());
            v.addElement(new DAA(device, type, value));
            return this;
        }

        Repo put(String device, String user, String password, String enable) {
            return put(device, DAAType.PRIMARY_USERNAME, user)
                .put(device, DAAType.PRIMARY_PASSWORD, password)
                .put(device, DAAType.ENABLE_PASSWORD, enable);
        }

        public DAA getAttr(String device, DAAType type) {
            Vector v = (Vector) _tab.get(device + type);
            if (v == null) return null;
            for (int i = 0; i < v.size(); i++) {
                DAA a = (DAA) v.elementAt(i);
                if (a._usageState != DAAUsageState.FAILED) return a;
            }
            return (DAA) v.lastElement();
        }

        public DAA getValidAttr(String device, DAAType type) {
            DAA a = getAttr(device, type);
            return (a == null || a._usageState == DAAUsageState.FAILED) ? null : a;
        }

        public void setAttr(DAA attr) {
            put(attr._deviceID, attr._type, attr._value);
        }

        public void setUsageState(DAA attr, DAAUsageState state) {
            attr._usageState = state;
        }
    }
}
