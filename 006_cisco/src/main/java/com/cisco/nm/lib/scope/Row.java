package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

import java.util.Hashtable;
import java.util.Vector;

/** Row
// Provides an abstract representation of a (parsed) data
// table row.
*/

public class Row
{
  /** Table. parent table
  */

  public Table  _table;

  /** int. row number
  */

  public int  _rowNo;

  /**
   * Elements are kept twice, by key and in arrival order. A repeated key keeps only its last value
   * in the map but every value in the vector, so length() counts both.
   */
  Hashtable _elemMap = new Hashtable();
  Vector    _elemVec = new Vector();

  void addElement(String key, String val)
  {
    _elemMap.put(key, val);
    _elemVec.addElement(val);
  }

  /** length.
  // Returns number of row components.
  */

  public int length()
  {
    return _elemVec.size();
  }

  /** getElement.
  // Returns String. row component with given key
  */

  public String getElement(String key)
    throws Exception
  {
    Object  o = _elemMap.get(key);

    if (o == null)
      throw new Exception("no such element for "+key);

    return (String) o;
  }

  /** getElement.
  // Returns String. row component with given index
  */

  public String getElement(int index)
  {
    // An out-of-range index gives null after a stack trace, not an exception.
    try
    {
      return (String) _elemVec.elementAt(index);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }

  public String toString()
  {
    StringBuffer  sb = new StringBuffer();

    sb.append("#");
    sb.append(_rowNo);
    sb.append(": ");

    int n = _elemVec.size();
    for (int i = 0; i < n; i++)
    {
      String  val = (String) _elemVec.elementAt(i);

      String    key;
      try
      {
        // The key comes from the table's header at the same position. It is "?" when the table has
        // fewer headers.
        ColumnHeader  ch = _table.getColumnHeader(i);

        key = ch._key;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        key = "?";
      }

      sb.append(" "+key+"="+Str.quoted(val));
    }

    return sb.toString();
  }
}
