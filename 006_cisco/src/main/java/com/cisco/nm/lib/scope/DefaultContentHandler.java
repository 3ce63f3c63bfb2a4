package com.cisco.nm.lib.scope;

/** DefaultContentHandler
// ContentHandler that ignores every call back; subclass it
// to handle only some of them.
*/

public class DefaultContentHandler
  implements ContentHandler
{
  public void startSection(String name)
  {
  }

  public void endSection(String name)
  {
  }

  public void startTable()
  {
  }

  public void endTable(Table t)
  {
  }

  public void startRow(int index)
  {
  }

  public void endRow(Row r)
  {
  }

  public void rowElement(String key, String value)
  {
  }
}
