package com.cisco.nm.lib.scope;

/** RowDetector
// Tells where the rows of a serialized table start.
*/

public interface RowDetector
{
  /** isFirstRowLine.
  // Returns true if line starts a new row.
  */

  boolean isFirstRowLine(String line);
}
