package com.cisco.nm.util;

/**
 * The format of one Spreadsheet cell.
 */
public class CellFormat {
    /**
     * Cut the cell to its column's width (ending in "...") instead of widening the column.
     */
    public boolean _limitLength;
}
