package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

public class Buffer
{
	static int MAX_LEN = 35000;
	static int _baseSize = 1024;
	byte[]	_buf;	// buffer contents
	int	_ridx;	// current read idx - 0-based
	int	_widx;	// points to the next empty cell to write
	int	_mark = -1;	// used by mark/reset
	private static int _constructed = 0;

	LogWrapper log;
	

	public String toString()
	{
		return new StringBuffer()
			.append("Buffer{length:")
				.append(_buf.length)
				.append(",_ridx:").append(_ridx)
				.append(",_widx:").append(_widx)
				.append(",_mark:").append(_mark)
				.append("}")
				.toString();
	}

	public String toStringDebug()
	{
		return new StringBuffer()
			.append("_buf.length == ").append(_buf.length).append("\n")
			.append("_ridx       == ").append(_ridx).append("\n")
			.append("_widx       == ").append(_widx).append("\n")
			.append("_mark       == ").append(_mark).append("\n")
			.append(StrUtil.toHexString(getBytes(), 20))
			.toString();
	}

	// PRECONDITION:  none
	// POSTCONDITION: This object has a _baseSize-byte _buf
	private Buffer()
	{
		this(_baseSize);
	}

	// PRECONDITION:  none
	// POSTCONDITION: This object has an initialSize-byte _buf
	private Buffer( int initialSize )
	{
		_buf = new byte[ initialSize ];
		_widx = 0;
		_ridx = 0;
		log = LogWrapper.instance(this);
		_constructed++;
		if ( Env._dbg )
			log.debug( new StringBuffer()
					.append("Total Buffer objects constructed: ")
					.append(_constructed)
					.toString() );
	}

	// PRECONDITION:  none
	// POSTCONDITION: This object has this._buf deep copy of data
	private Buffer( byte[] data )
	{
		int len = data.length;
		_buf = new byte[len];
		System.arraycopy( data, 0, _buf, 0, len );
		_ridx = 0;
		_widx = _buf.length;
		log = LogWrapper.instance(this);
	}

	// PRECONDITION:  none
	// POSTCONDITION: _buf is copied to a buffer that is 2x as large
	protected synchronized void resize()
	{
		if ( Env._dbg )
			log.debug( "resize()" );
		byte[] oldBuf = _buf;
		int	 oldLen = _buf.length;
		_buf = new byte[ oldLen * 2 ];
		System.arraycopy( oldBuf, 0, _buf, 0, _widx );
	}


	// PRECONDITION:  none
	// POSTCONDITION: returns _buf[0.._widx]
	public synchronized byte[] getBytes()
	{
		byte[] bytes = new byte[ _widx ];
		System.arraycopy( _buf, 0, bytes, 0, _widx );
		return bytes;
	}

	// PRECONDITION:  none
	// POSTCONDITION: set _widx _ridx to 0 and _mark to -1
	public synchronized void clear()
	{
		_widx = 0;
		_ridx = 0;
		_mark = -1;
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns the number of bytes in the buffer
	public synchronized int length()
	{
		return _widx;
	}

	public synchronized int available()
	{
		return _widx - _ridx;
	}

	// PRECONDITION:  none
	// POSTCONDITION: tests whether the buffer starts with the
	//                bytes in the given string
	public synchronized boolean startsWith( String s )
	{
		return startsWith( s.getBytes() );
	} 

	// PRECONDITION:  none
	// POSTCONDITION: tests whether the buffer starts with the
	//                bytes in the given byte array
	public synchronized boolean startsWith( byte[] ba )
	{
		if ( _widx < ba.length )
		{
			return false;
		}

		for ( int i = 0; i < ba.length; i++ )
			if ( ba[i] != _buf[i] )
				return false;

		return true;
	}

	// PRECONDITION:  none
	// POSTCONDITION: sets the mark for reset()
	public synchronized void mark()
	{
		_mark = _ridx;
	}

	// PRECONDITION:  none
	// POSTCONDITION: sets _ridx back to value set with the mark() method
	public synchronized void reset() throws Ssh2Exception
	{
		if ( _mark == -1 )
			throw new Ssh2Exception("reset() called without setting mark");

		_ridx = _mark;
		_mark = -1;
	}

	// PRECONDITION:  none
	// POSTCONDITION: moves _ridx forward (count > 0) or backward (count < 0)
	//                by count bytes
	public synchronized void skip( int count ) throws Ssh2Exception
	{
		int targetidx = _ridx + count;

		if ( targetidx > _widx )
			throw new Ssh2Exception( new StringBuffer()
							.append("Unable to skip ")
							.append(count)
							.append(" bytes; only ")
							.append(available())
							.append(" bytes available.")
							.toString() );

		if ( targetidx < 0 ) 
			throw new Ssh2Exception( new StringBuffer()
							.append("Unable to skip ")
							.append(count)
							.append(" bytes; reverts beyond beginning ")
							.append("of buffer")
							.toString() );


		_ridx = targetidx;
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns the byte at _ridx, does not increment _ridx
	public synchronized byte peek() throws Ssh2Exception 
	{
		if ( _ridx == _widx )
			throw new Ssh2Exception("Cannot read from empty Buffer");

		return _buf[_ridx];
	}

	// PRECONDITION:  none
	// POSTCONDITION: Reads the length of an ASN.1 encoded field  
	public synchronized int nextASN1Len() throws Ssh2Exception
    {
        // get the length of the sequence
        int len = nextByte() & 0xff;

        if ((len & 0x80) != 0)
        {
			if ( Env._ver )
				log.verbose("nextASN1Len(), len > 0x7f");

            int lenFieldLen = len & 0x7f;
            len = 0;
            while (lenFieldLen > 0)
            {
                len = (len << 8) + (nextByte() & 0xff);

                lenFieldLen--;
            }   
        }   

		if ( Env._ver )
			log.verbose( new StringBuffer()
							.append("nextASN1Len(), len == ")
							.append(len)
							.toString() );

        return len;
    }   


	// PRECONDITION:  none
	// POSTCONDITION: Parses out a byte array from the ASN.1 Integer value 
	//                that follows and returns it.  The Buffer object 
	//                assumes only that it describes an Integer value, but
	//                the value may be any size.
	public synchronized byte[] nextASN1Int() throws Ssh2Exception
	{
		byte id = (byte) (nextByte() & 0xff);

		if ( id != 0x02 )	// This is how an Integer is described
			throw new Ssh2Exception( new StringBuffer()
											.append("Unrecognized ASN.1 identifier: 0x")
											.append(StrUtil.toHexString(id))
											.toString() );

		int  len = nextASN1Len();
		if ( len < 0 || len > available() )
			throw new Ssh2Exception("Not enough data in buffer to read ASN.1 Integer");
		byte[] ba = new byte[ len ];
        int count = nextBytes( ba );
		if ( count != len )
			throw new Ssh2Exception( new StringBuffer()
					.append("Unable to read ")
					.append(len)
					.append(" bytes, only ")
					.append(count)
					.append(" available")
					.toString() );

		return ba;
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next byte from the buffer
	public synchronized byte nextByte() throws Ssh2Exception 
	{
		byte b = 0;
		if ( _ridx == _widx )
			throw new Ssh2Exception("Cannot read from empty Buffer");

		b = _buf[_ridx];
		_ridx++;

		return b;
	}

	// PRECONDITION:  _ridx should be in a position to read a UInt32 (the 
	//                length of the MPInt), followed by the MPInt itself
	// POSTCONDITION: returns next MPInt from the buffer
	public synchronized MPInt nextMPInt() throws Ssh2Exception
	{
		UInt32 uint32 = nextUInt32();
		int mplen = uint32.intValue();
		if ( mplen < 0 || mplen > _widx - _ridx )
			throw new Ssh2Exception("Not enough data in buffer to read MPInt");

		byte[] data = new byte[mplen];
		int count = nextBytes( data, 0, mplen );
		if ( count != mplen )
			throw new Ssh2Exception("count != MPInt length");

		return new MPInt( data );
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next UInt32 
	public synchronized UInt32 nextUInt32() throws Ssh2Exception
	{
		byte[] data = null;
		if ( _ridx >= _widx )
			throw new Ssh2Exception("Cannot read from empty Buffer");

		if ( _ridx + 4 > _widx )
			throw new Ssh2Exception("Not enough data in buffer to read UInt32");

		data = new byte[4];
		int count = nextBytes( data, 0, 4 );
		if ( data[0] != 0 )	// then we might not be landed on a UInt32,
							// instead we might be in the middle of
							// processing, so don't be alarmed...
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Exception ex = new Exception();
			ex.printStackTrace(pw);
			if ( Env._err )
				log.error( new StringBuffer()
				.append("\n")
				.append("*****************************************************\n")
				.append("WARNING: Huge UInt32 value: ").append(StrUtil.toHexString(data)).append("\n")
				.append(sw).append("\n")
				.append("*****************************************************")
				.toString() );
		}

		if ( count != 4 )
			throw new Ssh2Exception("count != UInt32 length");

		return new UInt32( data );
	}

	// PRECONDITION:  len <= _buf.length - _ridx  (make sure we have
	//                enough bytes in _buf to move len bytes out of _buf)
	// POSTCONDITION: data is filled with _buf bytes
	public synchronized int nextBytes( byte[] ba, int off, int len ) 
			throws Ssh2Exception 
	{
		if ( _ridx >= _widx )
			throw new Ssh2Exception("Cannot read from empty Buffer");

		if ( len > ba.length - off )
			throw new Ssh2Exception("offset/length out of range");

		int avail = available();
		int count = len;

		if ( count > avail ) count = avail;
		System.arraycopy( _buf, _ridx, ba, off, count );
		_ridx += count;

		return count;
	}

	// PRECONDITION:  none
	// POSTCONDITION: calls nextBytes( ba, 0, ba.length )
	public synchronized int nextBytes( byte[] ba ) throws Ssh2Exception 
	{
		return nextBytes( ba, 0, ba.length );
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next boolean
	public synchronized boolean nextBoolean() throws Ssh2Exception
	{
		byte b = nextByte();
		if ( b == 0 ) return false;
		if ( b == 1 ) return true;

		throw new Ssh2Exception( new StringBuffer()
									.append("Read non-boolean value: ")
									.append(StrUtil.toHexString(b))
									.toString() );
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next Ssh2String from the buffer
	public synchronized Ssh2String nextSsh2String() throws Ssh2Exception
	{
		UInt32 lenField = nextUInt32();
		int len = lenField.intValue();

		if (len == 0) 
			return new Ssh2String();

		if ( len < 0 || len > available() )
			throw new Ssh2Exception( new StringBuffer()
				.append("Ssh2String length(").append(len)
				.append(") greater than available bytes(").append(available())
				.append(")")
				.toString() );

		byte[] ba = new byte[len];
		int count = nextBytes( ba );
		if ( count != len )
			throw new Ssh2Exception( new StringBuffer()
				.append("Logic Error: count(").append(count)
				.append(") != len(").append(len)
				.append(")")
				.toString() );

		return new Ssh2String( ba );
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next Ssh2String from the buffer; unlike
	//                nextSsh2String(), a zero length is not special-cased
	public synchronized Ssh2String nextSsh2StringDebug() throws Ssh2Exception
	{
		UInt32 lenField = nextUInt32();
		int len = lenField.intValue();

		if ( len < 0 || len > available() )
			throw new Ssh2Exception( new StringBuffer()
				.append("Ssh2String length(").append(len)
				.append(") greater than available bytes(").append(available())
				.append(")")
				.toString() );

		byte[] ba = new byte[len];
		int count = nextBytes( ba );
		if ( count != len )
			throw new Ssh2Exception( new StringBuffer()
				.append("Logic Error: count(").append(count)
				.append(") != len(").append(len)
				.append(")")
				.toString() );

		return new Ssh2String( ba );
	}

	// PRECONDITION:  none
	// POSTCONDITION: returns next string from the buffer
	public synchronized String nextString() throws Ssh2Exception
	{
		return nextSsh2String().toString();
	}


	//-------------------------------------------------------------------------
	// OUTPUT METHODS
	//-------------------------------------------------------------------------

	// PRECONDITION: none
	// POSTCONDITION: buf._buf[0..buf._widx - 1] is copied in
	public synchronized void put( Buffer buf ) throws Ssh2Exception
	{
		put( buf._buf, 0, buf._widx );
	}

	// PRECONDITION: none
	// POSTCONDITION: puts msgType.code
	public synchronized void put( MsgType type ) throws Ssh2Exception
	{
		if ( _widx != 0 )
			throw new Ssh2Exception( new StringBuffer()
							.append("Attempted to put ")
							.append(type)
							.append(" into non-empty Buffer")
							.toString() );

		put( type._code );
	}

	// PRECONDITION: none
	// POSTCONDITION: _buf[_widx] = b; _widx++;
	public synchronized void put( byte b ) throws Ssh2Exception
	{
		if ( _widx == _buf.length )
		{
			resize();
		}

		_buf[_widx] = b;
		_widx++;
	}

	// PRECONDITION: none
	// POSTCONDITION: appends mpint.encode()
	public synchronized void put( MPInt mpint ) throws Ssh2Exception
	{
		put( mpint.encode() );
	}

	// PRECONDITION: none
	// POSTCONDITION: appends uint32.encode()
	public synchronized void put( UInt32 uint32 ) throws Ssh2Exception
	{
		put( uint32.encode() );
	}

	// PRECONDITION: off + len <= ba.length
	// POSTCONDITION: ba[off..off + len] is appended at _widx
	public synchronized void put( byte[] ba, int off, int len ) 
			throws Ssh2Exception
	{
		if ( off + len > ba.length )
			 throw new Ssh2Exception("offset/length out of bounds");

		while ( len + _widx > _buf.length )
			resize();

		System.arraycopy( ba, off, _buf, _widx, len );
		_widx += len;
	}

	// PRECONDITION: none
	// POSTCONDITION: _buf[_widx] = data[0..data.length]
	public synchronized void put( byte[] data ) throws Ssh2Exception
	{
		put( data, 0, data.length );
	}

	// PRECONDITION: none
	// POSTCONDITION: put( (byte) 1 ) on true; put( (byte) 0 ) on false
	public synchronized void put( boolean b ) throws Ssh2Exception
	{
		if ( b ) put( (byte) 1 );
		else     put( (byte) 0 );
	}

	// PRECONDITION: none
	// POSTCONDITION: put( string.encode() );
	public synchronized void put( Ssh2String string ) throws Ssh2Exception
	{
		put( string.encode() );
	}

	// PRECONDITION: none
	// POSTCONDITION: put( new Ssh2String( string ) )
	public synchronized void put( String string ) throws Ssh2Exception
	{
		put( new Ssh2String( string ) );
	}


	//-------------------------------------------------------------------------
	// BUFFER POOL
	//-------------------------------------------------------------------------

	// PRECONDITION: none
	// POSTCONDITION: returns an available buffer object
	private static Stack _pool = new Stack();
	public synchronized static Buffer checkout()
	{
		if ( Env._ver )
			LogWrapper.verbose("Buffer", new StringBuffer()
				.append("Buffer.checkout(): pool size: ")
				.append(_pool.size())
				.toString() );
		if ( _pool.empty() )
		{	
			return new Buffer();
		}
		else
		{
			Buffer pb = (Buffer) _pool.pop();
			pb.clear();
			return pb;
		}
	}

	// PRECONDITION: pb has reached end of life
	// POSTCONDITION: pb is added to the pool of available buffers
	public synchronized static void checkin( Buffer pb )
	{
		_pool.push( pb );
		if ( Env._ver )
			LogWrapper.verbose("Buffer", new StringBuffer()
				.append("Buffer.checkin(): pool size: ")
				.append(_pool.size())
				.toString() );
	}


	// PRECONDITION: none
	// POSTCONDITION: prints argument to STDOUT
	public static void println( Object o ) 
	{
		System.out.println( o );
	}
}
