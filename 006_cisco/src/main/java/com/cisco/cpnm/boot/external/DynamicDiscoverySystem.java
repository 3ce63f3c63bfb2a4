/*
 * Declares lookup of discovered items by discovery class, and listener registration keyed by that
 * class.
 */
package com.cisco.cpnm.boot.external;

import java.util.List;

public interface DynamicDiscoverySystem
{
    public List getDiscovered(Class discoveryClass);

    public void addListener(DynamicDiscoveryListener listener, Class discoveryClass);

    public void removeListener(DynamicDiscoveryListener listener, Class discoveryClass);
}
