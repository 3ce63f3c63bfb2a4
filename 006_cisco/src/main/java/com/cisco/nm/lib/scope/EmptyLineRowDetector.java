package com.cisco.nm.lib.scope;

/** EmptyLineRowDetector
// Concrete class of RowDetector interface that uses
// empty line as row detector.
*/

public class EmptyLineRowDetector implements RowDetector
{
  /**
   * A non-empty start value means the very first line seen can never count as a row start.
   */
  private String _prevLine = "_";
  /**
   * Keeps state, so call it once per line in input order; line must not be null. Returns true only
   * for a non-empty line that follows an empty one.
   */
  public  boolean isFirstRowLine(String line)
  {
    String  prevLine = _prevLine;

    _prevLine = line;

    return ((prevLine.length() < 1) && (line.length() > 0));
  }
}
