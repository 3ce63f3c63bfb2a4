package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

import java.util.Enumeration;
import java.util.Vector;

/** Table
// Provides generic representation of a parsed table.
*/

public class Table
  extends Particle
{
  /**
   * Both keep insertion order, and row element i pairs with header i.
   */
  Vector _headerVec = new Vector();
  Vector _rowVec =    new Vector();

  /** width
  // Returns int. standard table width.
  */

  public int width()
  {
    return _headerVec.size();
  }

  void addColumn(ColumnHeader ch)
  {
    _headerVec.addElement(ch);
  }

  /** getColumnHeader(index)
  // Returns ColumnHeader. Column header at given
  // index value.
  */

  public ColumnHeader getColumnHeader(int colNo)
  {
    // Throws ArrayIndexOutOfBoundsException for an index outside 0..width()-1.
    return (ColumnHeader) _headerVec.elementAt(colNo);
  }

  /** getColumnHeader(key)
  // Returns ColumnHeader. Column header with
  // given key value.
  */

  public ColumnHeader getColumnHeader(String key)
  {
    // The first header with an equal key wins; null when none matches.
    for (Enumeration e = _headerVec.elements(); e.hasMoreElements();)
    {
      ColumnHeader  ch = (ColumnHeader) e.nextElement();

      if (ch._key.equals(key))
        return ch;
    }

    return null;
  }

  /** length
  // Returns int. number of rows in parsed table.
  */

  public int length()
  {
    return _rowVec.size();
  }

  /** getRow(index)
  // Returns Row. row at given index value.
  */

  public Row getRow(int rowNo)
  {
    return (Row) _rowVec.elementAt(rowNo);
  }

  /**
   * Each width starts at the key length (titles are not used) and grows to the longest value in
   * that column.
   */
  public int[] getEffectiveColumnWidths()
  {
    int   nofCols = _headerVec.size();

    int[] maxWidths = new int[nofCols];

    int               i;
    for (i = 0; i < nofCols; i++)
    {
      ColumnHeader  ch = (ColumnHeader) _headerVec.elementAt(i);

      maxWidths[i] = ch._key.length();
    }

    for (Enumeration e = _rowVec.elements(); e.hasMoreElements();)
    {
      Row   r = (Row) e.nextElement();

      // For each column, scan corresponding row component
      // to derive column width.

      for (i = 0; i < nofCols; i++)
      {
        // Missing elements come back null, after a stack trace from Row, and add no width.
        String  v = r.getElement(i);

        if (v != null)
        {
          int     len = v.length();

          if (len > maxWidths[i])
            maxWidths[i] = len;
        }
      }
    }

    return maxWidths;
  }

  /** toAscii
  // Returns Ascii form of parsed table.
  */

  public String toAscii()
  {
    // Output is a line of keys, a line of dashes, then one line per row, with columns split by one
    // space. Row elements beyond the header count are not shown; missing ones print as blanks.
    int[] widths = getEffectiveColumnWidths();

    StringBuffer  sb = new StringBuffer();

    int i;

    for (i = 0; i < widths.length; i++)
    {
      ColumnHeader  ch = (ColumnHeader) _headerVec.elementAt(i);

      if (i > 0)
        sb.append(" ");

      sb.append(Str.lb(ch._key, widths[i]));
    }

    sb.append("\n");

    for (i = 0; i < widths.length; i++)
    {
      if (i > 0)
        sb.append(" ");

      sb.append(Str.chrrep('-', widths[i]));
    }

    sb.append("\n");

    for (Enumeration e = _rowVec.elements(); e.hasMoreElements();)
    {
      Row   r = (Row) e.nextElement();

      // Render each row component padded to its column width.

      for (i = 0; i < widths.length; i++)
      {
        String  v = r.getElement(i);

        if (v == null)
          v = "";

        if (i > 0)
          sb.append(" ");

        sb.append(Str.lb(v, widths[i]));
      }

      sb.append("\n");
    }

    return sb.toString();
  }
}
