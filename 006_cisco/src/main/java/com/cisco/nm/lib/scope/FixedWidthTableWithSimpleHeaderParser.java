package com.cisco.nm.lib.scope;

import java.io.BufferedReader;
import java.util.Vector;
import java.util.regex.Pattern;

/** FixedWidthTableWithSimpleHeaderParser
// Parses a table that has a single header line and no
// separator line.  The words of the header line set the
// columns: each column starts where its title starts.
*/

public class FixedWidthTableWithSimpleHeaderParser
  extends Parser
{
  /** ContentHandler. informed of each part of the table
  */

  ContentHandler _contentHandler = new DefaultContentHandler();

  /** int. number of spaces in a row that end a column title
  */

  int _minNofSpaces = 1;

  /** Pattern. lines before the header line that match it are skipped
  */

  Pattern _firstLineIgnorePattern = Scope.DEFAULT_IGNORE_PATTERN;

  /** parse.
  // Returns the parsed table, or null if the input holds no
  // header line.  The table ends at the first blank line.
  */

  public Table parse(BufferedReader rdr)
    throws Exception
  {
    String  s = Scope.readFirstLine(rdr, _firstLineIgnorePattern);

    if (s == null)
      return null;

    Vector  titleLineVec = new Vector();

    titleLineVec.addElement(s);

    return Scope.parseTable(titleLineVec, Substringer.scanSubstringers(s, _minNofSpaces),
                            rdr, _contentHandler);
  }

  protected void parse(BufferedReader rdr, ContentHandler cb)
    throws Exception
  {
    _contentHandler = cb;

    parse(rdr);
  }
}
