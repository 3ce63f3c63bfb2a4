package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

/** VerboseContentHandler
// Provides a verbose (stdout) instance of the ContentHandler
// interface.  This is intended to be used as a sample source
// code base for new implementations of this interface.
*/

public class VerboseContentHandler
  implements ContentHandler
{
  /** startSection.call back to mark the beginning of a new
  // (section) parse.
  */

  public void startSection(String name)
  {
    System.out.println("startSection("+Str.quoted(name)+")");
  }

  /** endSection.call back to mark the end of a new (section) parse.
  */

  public void endSection(String name)
  {
    System.out.println("endSection("+Str.quoted(name)+")");
  }

  /** startTable.Call back invoked as the beginning of a new table parse is started.
  */

  public void startTable()
  {
    System.out.println("startTable()");
  }

  /** endTable.Call back invoked as the end of the new table parse is reached.
  */

  public void endTable(Table t)
  {
    // Prints no table contents; the table is only passed along.
    System.out.println("endTable()");
  }

  /**  startRow.Call back invoked as a new row parse is started.
  */

  public void startRow(int index)
  {
    // Under Scope.parseTable this prints once more per table than endRow does.
    System.out.println("startRow("+index+")");
  }

  /** endRow.call back invoked as a new row parse is completed.
  */

  public void endRow(Row r)
  {
    // Row.toString looks up headers through r._table, so that field must be set.
    System.out.println("endRow("+r+")");
  }

  /** rowElement.Call back invoked as each row element is encountered.
  */

  public void rowElement(String key, String value)
  {
    System.out.println("rowElement("+Str.quoted(key)+","+Str.quoted(value)+")");
  }
}
