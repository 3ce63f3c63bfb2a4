package com.cisco.nm.lib.scope;

/** ContentHandler
// Call back interface that a Scope parser informs of each
// part of the input as it is parsed.
*/

public interface ContentHandler
{
  void startSection(String name);

  void endSection(String name);

  void startTable();

  void endTable(Table t);

  void startRow(int index);

  void endRow(Row r);

  void rowElement(String key, String value);
}
