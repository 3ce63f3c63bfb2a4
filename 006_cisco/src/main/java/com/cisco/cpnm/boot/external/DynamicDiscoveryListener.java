/*
 * Callback that receives discovered items with the listener's opaque string.
 */
package com.cisco.cpnm.boot.external;

import java.util.List;

public interface DynamicDiscoveryListener
{
    public void discovered(String opaque, List discovered);
}
