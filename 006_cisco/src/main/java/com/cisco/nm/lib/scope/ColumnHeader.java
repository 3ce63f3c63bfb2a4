package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

/** ColumnHeader
// Provides representation of a generic table
// column header.
*/

public class ColumnHeader
{
  /** String. key(for row element map)
  */

  public String _key;

  /** String. title string
  */

  public String _title;

  /** int. width of table column
  */

  public int _width;

  /**
   * Renders as {key,title,width}, with both strings passed through Str.quoted; meant for debug
   * output.
   */
  public String toString()
  {
    return new StringBuffer("{").
      append(Str.quoted(_key)).
      append(",").
      append(Str.quoted(_title)).
      append(",").
      append(_width).
      append("}").toString();
  }
}
