package com.cisco.nm.dice.daa;

/**
 * Where the device access attributes are kept. The program that uses the command service hands
 * one in (CmdSvc.setDAARepository).
 */
public interface DAARepositoryIf {
    /**
     * Returns the stored attribute itself, not a copy, so that its usage state can be set.
     */
    DAA getAttr(String deviceId, DAAType type) throws Exception;

    /**
     * Returns the stored attribute, or null if there is none or its last use failed.
     */
    DAA getValidAttr(String deviceId, DAAType type);

    void setAttr(DAA attr);

    void setUsageState(DAA attr, DAAUsageState state);
}
