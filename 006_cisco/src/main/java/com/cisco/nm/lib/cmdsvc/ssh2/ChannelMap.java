/*
 * Stores channels in an array indexed by their numeric channel id, so lookup is a direct array
 * access. A put beyond the end grows the array; get() and remove() return null for ids outside it,
 * and toArray() lists stored channels in id order, or returns null when none are stored. Every
 * method is synchronized on the map.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.util.Vector;

// ChannelMap class
//
// Keeps track of Channels.  This is an array of Channel objects,
// positioned according to their channel id.
//
// java.util.Vector and java.util.TreeMap do not use Channel
// ids to position Channels in the map -- this Map does.

class ChannelMap
{
	static int DEFAULT_SIZE = 20;
	private Channel[] _channels;
	private LogWrapper log = LogWrapper.instance(this);

	ChannelMap()
	{
		this( DEFAULT_SIZE );
	}

	ChannelMap( int size )
	{
		_channels = new Channel[ size ];
	}


	// returns null if no channel is stored
	synchronized Channel[] toArray()
	{
		Vector vec = new Vector();

		for ( int i = 0; i < _channels.length; i++ )
		{
			if ( _channels[i] != null )
				vec.add( _channels[i] );
		}

		int len = vec.size();

		if ( len == 0 ) return null;

		Channel[] channels = new Channel[ len ];

		vec.copyInto( channels );

		return channels;
	}

	synchronized void put( UInt32 id, Channel channel )
	{
		int idx = id.intValue();

		if ( idx >= _channels.length )
		{
			resize( idx );
		}
		
		// An occupied slot is overwritten; the earlier channel is only noted in the debug log.
		if ( _channels[idx] != null && Env._dbg )
				log.debug( new StringBuffer()
								.append("Channel ")
								.append(idx)
								.append(" is already occupied")
								.toString() );		
			_channels[idx] = channel;
	}

	synchronized Channel get( UInt32 id )
	{
		int idx = id.intValue();
		if ( idx < 0 || idx >= _channels.length )
		{
			if ( Env._err )
				log.error( new StringBuffer()
								.append("Channel id ")
								.append(idx)
								.append(" out of range")
								.toString() );
			return null;
		}

		return _channels[idx];
	}

	synchronized boolean contains( Channel channel )
	{
		// Checks only that the slot for this channel's local id is taken, so it is true even when
		// a different channel sits there.
		int idx = channel._localId.intValue();
		if ( idx < 0 || idx >= _channels.length )
		{
			if ( Env._err )
				log.error( new StringBuffer()
								.append("Channel id ")
								.append(idx)
								.append(" out of range")
								.toString() );
			return false;
		}

		if ( _channels[idx] == null ) return false;
		return true;
	}

	synchronized Channel remove( UInt32 id )
	{
		int idx = id.intValue();
		if ( idx < 0 || idx >= _channels.length )
			return null;

		Channel channel = _channels[idx];

		_channels[idx] = null;

		return channel;
	}

	private synchronized void resize( int newIdx )
	{
		int curLen = _channels.length;
		int newLen;

		// Grows to at least double the size: from 20 slots, id 25 gives 40, while id 50 gives 100.
		if ( newIdx >= curLen * 2 )
			newLen = newIdx * 2;
		else
			newLen = curLen * 2;

		Channel[] tmp = new Channel[ newLen ];

		for ( int i = 0; i < curLen; i++ )
			tmp[i] = _channels[i];

		_channels = tmp;
	}
}
