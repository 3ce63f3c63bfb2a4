/*
 * Stores a sparse grid in one Hashtable, with values under "row,col" and formats under
 * "row,col:format", while tracking the smallest and largest row and column used. toString prints
 * that bounding rectangle as aligned text lines.
 */
package com.cisco.nm.util;

import java.util.Hashtable;

public class Spreadsheet {
    /**
     * The bounds start inverted, so an empty sheet is detected by _minCol > _maxCol.
     */
    private int _minRow = Integer.MAX_VALUE;
    private int _maxRow = Integer.MIN_VALUE;
    private int _minCol = Integer.MAX_VALUE;
    private int _maxCol = Integer.MIN_VALUE;
    private Hashtable _cellTab = new Hashtable();
    
    private void updateCoords(int row, int col) {
	if (row < _minRow) _minRow = row;
	if (row > _maxRow) _maxRow = row;
	if (col < _minCol) _minCol = col;
	if (col > _maxCol) _maxCol = col;
    }
    
    public /* old value */ Object put(int row, int col, Object o) {
	updateCoords(row, col);
	return _cellTab.put(new StringBuffer(String.valueOf(row)).append(",").append(col).toString(), o);
    }
    
    public Object get(int row, int col) {
	return _cellTab.get(new StringBuffer(String.valueOf(row)).append(",").append(col).toString());
    }
    
    public CellFormat getFormat(int row, int col) {
	String key = new StringBuffer(String.valueOf(row)).append(",").append(col).append(":format").toString();
	Object o = _cellTab.get(key);
	if (o != null) {
	    return (CellFormat)o;
	}
	// A format is created and stored on first request, and its cell widens the bounds even if it
	// holds no value.
	CellFormat cf = new CellFormat();
	updateCoords(row, col);
	_cellTab.put(key, cf);
	return cf;
    }
    
    private boolean hasLimitLengthFormat(int row, int col) {
	Object o =
	    _cellTab.get(
                new StringBuffer(String.valueOf(row)).append(",").append(col).append(":format").toString());
	return o==null ? false : ((CellFormat)o)._limitLength;
    }
    
    public String toString() {
	if (_minCol > _maxCol) {
	    return "<>";
	}
	int maxWidths[] = new int[_maxCol-_minCol+1];
	// A column's width is the longest value among its cells that lack the limit-length flag, so
	// flagged cells never widen it.
	for (int col=_minCol; col<=_maxCol; col++) {
	    int maxLen = 0;
	    for (int row=_minRow; row<=_maxRow; row++) {
		if (hasLimitLengthFormat(row, col)) {
		    continue;
		}
		Object o = _cellTab.get(new StringBuffer(String.valueOf(row)).append(",").append(col).toString());
		if (o != null) {
		    int len = o.toString().length();
		    if (len > maxLen) {
			maxLen = len;
		    }
		}
	    }
	    maxWidths[col-_minCol] = maxLen;
	}
	StringBuffer sb = new StringBuffer();
	for (int row=_minRow; row<=_maxRow; row++) {
	    StringBuffer sbl = new StringBuffer();
	    for (int col=_minCol; col<=_maxCol; col++) {
		int width = maxWidths[col-_minCol];
		// Zero-width columns get no separating space, so columns holding only flagged cells or
		// nothing take no room.
		if (col>_minCol && width>0) {
		    sbl.append(" ");
		}
		Object o = _cellTab.get(new StringBuffer(String.valueOf(row)).append(",").append(col).toString());
		if (o != null) {
		    String s = o.toString();
		    if (hasLimitLengthFormat(row, col)) {
			// Flagged text longer than the width is cut to end in dots, so width 5 turns
			// "abcdefgh" into "ab...". Widths of 1 to 3 give only dots, and width 0 gives nothing.
			if (s.length() > width) {
			    switch (width) {
			    case 0:
				break;
			    case 1:
				sbl.append(".");
				break;
			    case 2:
				sbl.append("..");
				break;
			    case 3:
				sbl.append("...");
				break;
			    default:
				sbl.append(new StringBuffer(String.valueOf(s.substring(0, width-3))).append("...").toString());
			    }
			} else {
			    sbl.append(Str.lb(s, width));
			}
		    } else {
			sbl.append(Str.lb(s, width));
		    }
		} else {
		    sbl.append(Str.chrrep(' ', width));
		}
	    }
	    int len;
	    // Trailing spaces are trimmed, so rows inside the bounds that have no values print as
	    // empty lines.
	    for (len=sbl.length(); len>0; len--) {
		if (sbl.charAt(len-1) != ' ') break;
	    }
	    sbl.delete(len, sbl.length());
	    sb.append(sbl.toString());
	    sb.append("\n");
	}
	return sb.toString();
    }
}
