package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

/*
** +'\e' (0x1b)  = first character of every sequence
** Escape -+ [C    cursor right
**         | [A	 cursor up
**         | [H	 cursor HOME
**	       | [K	 erase to EOL
**		   | [J	 clear screen
**         | [B	 cursor down
**	       | [D	 cursor left
**	       | [C	 cursor right
**	       | [1m	 reverse video on
**	       | [4m	 underscore on
**	       | [1;7m reverse video, bold on
**	       | [7m	 reverse video on
**         | [5m	 flashing text
**	       | [m	 text normal
**	       | [2C	 cursor move 2 right
**         | [78D	 cursor move 78 left
**         | [J	 erase to end of screen
*/
class NAMStreamFilterEscapeState extends NAMStreamFilterState
{
	/**
	 * Bytes collected since the sequence began; reset to null once a sequence is recognized.
	 */
	byte[] _buf;
	private LogWrapper log=LogWrapper.instance(this);

	NAMStreamFilterEscapeState()
	{
		super();
	}

	NAMStreamFilterTransition process(byte b)
		throws CmdSvcException
	{
		if (Env._dbg) log.debug(new StringBuffer("NAMStreamFilterEscapeState.process(").
			append(StrUtil.toHexString(b)).append(")").toString());

		// Each byte is appended and the whole buffer is rechecked. Nothing is output while inside
		// a sequence, so these bytes never reach the filtered text.
		_buf=concat(_buf,b);

		if (isKnownSequence(_buf,true))
		{
			if (Env._dbg) log.debug(new StringBuffer("Found known escape sequence: ").
				append(StrUtil.toHexString(_buf)).toString());
			_buf=null;
			// A complete match drops the sequence and returns to Ok.
			return new NAMStreamFilterTransition(Ok,null);
		}
		// A sequence not in the table is dropped up to its final byte, then Ok resumes.
		if (!isKnownSequence(_buf,false) && b>=0x40 && b<=0x7e)
		{
			_buf=null;
			return new NAMStreamFilterTransition(Ok,null);
		}
		return new NAMStreamFilterTransition(this,null);
	}

	/**
	 * Whether the buffer equals a table entry (whole) or is the start of one (not whole).
	 */
	private boolean isKnownSequence(byte[] ba, boolean whole)
	{
		for (int i=0; i<sequences.length; i++)
		{
			byte[] sequence=sequences[i].getBytes();
			// For a whole match the buffer must equal a table entry byte for byte; a prefix is not a match.
			if (whole ? sequence.length!=ba.length : sequence.length<ba.length) continue;
			boolean identical=true;
			for (int j=0; j<ba.length; j++)
			{
				if (sequence[j]!=ba[j]) identical=false;
			}
			if (identical) return true;
		}
		return false;
	}

	static String ESC_STR=new String("");
	/**
	 * Repeated entries are harmless, because the first match returns.
	 */
	static String[] sequences = {
		ESC_STR+"[C",		// cursor right
		ESC_STR+"[A",		// cursor up
		ESC_STR+"[H",		// cursor HOME
		ESC_STR+"[K",		// erase to EOL
		ESC_STR+"[J",		// clear screen
		ESC_STR+"[A",		// cursor up
		ESC_STR+"[B",		// cursor down
		ESC_STR+"[D",		// cursor left
		ESC_STR+"[C",		// cursor right
		ESC_STR+"[1m",		// reverse video on
		ESC_STR+"[4m",		// underscore on
		ESC_STR+"[1;7m",		// reverse video, bold on
		ESC_STR+"[7m",		// reverse video on
		ESC_STR+"[5m",		// flashing text
		ESC_STR+"[m",		// text normal
		ESC_STR+"[2C",		// cursor move 2 right
		ESC_STR+"[78D",		// cursor move 78 left
		ESC_STR+"[J",		// erase to end of screen
	};
}
