/*
 * Takes a codebase and boot context URL through init, then reports discovered URLs.
 */
package com.cisco.cpnm.boot.external;

import java.net.URL;

public interface MemberFilesysDiscoverer
{
    public void init(URL codebase, URL bootcontext);

    public URL[] discover();
}
