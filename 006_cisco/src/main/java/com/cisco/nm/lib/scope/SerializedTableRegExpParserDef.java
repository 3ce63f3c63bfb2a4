package com.cisco.nm.lib.scope;

/** SerializedTableRegExpParserDef
// Interface to abstract regular expression-based
// serialized table parser definition.
*/

public interface SerializedTableRegExpParserDef
{
}
