/*
 * Declares adding and removing discovery listeners, each paired with an opaque string.
 */
package com.cisco.cpnm.boot.external;

public interface DynamicDiscovery
{
    public void addListener(DynamicDiscoveryListener listener, String opaque);

    public void removeListener(DynamicDiscoveryListener listener, String opaque);
}
