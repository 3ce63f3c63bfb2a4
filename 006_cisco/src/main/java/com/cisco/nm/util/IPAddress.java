package com.cisco.nm.util;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class represents IP address, and contains various useful methods to operate
 * on it.
 */
public class IPAddress implements Cloneable, Serializable
{

	public static final String WILD_ANY_STR         = "0.0.0.0";
	/**
	 * These shared constants can be changed through setByte and setNull. Changing one alters every
	 * class, loopback and validity check that compares against it.
	 */
	public static final IPAddress WILD_ANY          = new IPAddress(WILD_ANY_STR);

	public static final String ALL_1S_STR           = "255.255.255.255";
	public static final IPAddress ALL_1S            = new IPAddress(ALL_1S_STR);

	public static final String LOOP_BACK_START_STR  = "127.0.0.0";
	public static final IPAddress LOOP_BACK_START   = new IPAddress(LOOP_BACK_START_STR);

	public static final String LOOP_BACK_END_STR    = "127.255.255.255";
	public static final IPAddress LOOP_BACK_END     = new IPAddress(LOOP_BACK_END_STR);

	public static final String CLASS_A_START_STR    = "1.0.0.0";
	public static final IPAddress CLASS_A_START     = new IPAddress(CLASS_A_START_STR);

	public static final String CLASS_B_START_STR    = "128.0.0.0";
	public static final IPAddress CLASS_B_START     = new IPAddress(CLASS_B_START_STR);

	public static final String CLASS_C_START_STR    = "192.0.0.0";
	public static final IPAddress CLASS_C_START     = new IPAddress(CLASS_C_START_STR);

	public static final String CLASS_C_END_STR      = "223.255.255.255";
	public static final IPAddress CLASS_C_END       = new IPAddress(CLASS_C_END_STR);

	private static final String _errorStr      = "Cannot construct IP address from string ";

	/**
	 * bytes[0] = byte0; bytes[1] = byte1; etc.
	 */
	private int[] bytes = new int[4];

	/**
	 * true when the address holds no value (see setNull).
	 */
	private boolean _isNull = false;

	/**
	 * intValue will have signed value for IP address
	 * in array for bytes[0], [1], [2], [3].
	 */
	private int intValue;

	/**
	 * Unsigned form of the address, from 0 to 4294967295. Every ordering and equality check uses
	 * it, so it must be recomputed whenever bytes changes.
	 */
	private long unsignedIntValue;
	/**
	 * Creats a new IPAddress with IPAddress and netmask
	 * @param addr the IPAddress
	 * @param mask the netmask
	 */
	public IPAddress(IPAddress addr, Netmask mask) throws NumberFormatException
	{
		bytes[0] = addr.getByte(0) & mask.getByte(0);
		bytes[1] = addr.getByte(1) & mask.getByte(1);
		bytes[2] = addr.getByte(2) & mask.getByte(2);
		bytes[3] = addr.getByte(3) & mask.getByte(3);

		intValue = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
		unsignedIntValue = ((long)bytes[0] << 24) + ((long)bytes[1] << 16) + ((long)bytes[2] << 8) + bytes[3];
	}
/**
 * Creates a new IPAddress with a String IP address
 * @param s the IPAddress in string format
 * @throws NumberFormatException when the String IP Address is not valid
 */
public IPAddress(String s) throws NumberFormatException {
	
	// Check for legal IP address.
	if (!isLegalIPAddress(s))
	{
		// Null, blank and malformed input all end here with NumberFormatException. Checking before
		// trimming keeps a null string from reaching s.trim().
		throw new NumberFormatException(_errorStr + s);
	}
	// isLegalIPAddress trimmed only its own copy, so surrounding whitespace is removed here as
	// well. Without this, a first token such as " 1" would fail Integer.parseInt.
	s = s.trim();
	
	if (s == null || s.equals(""))
	{
		_isNull = true;
        return;
	}
	if (s.equals(WILD_ANY_STR) || s.equals("0"))
	{
		intValue = 0;
		unsignedIntValue = 0;
		return;
	}

	StringTokenizer st = new StringTokenizer(s, ".");

	for (int i = 0; i < 4; i++)
	{
		if (!st.hasMoreTokens())
			throw new NumberFormatException(_errorStr + s);
		// Parsing is base 10 even with leading zeros, so "010" is read as 10.
		int value = Integer.parseInt(st.nextToken(), 10);
		if (value < 0 || value > 255)
			throw new NumberFormatException(_errorStr + s);
		bytes[i] = value;
	}
	
	intValue = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
	unsignedIntValue = ((long)bytes[0] << 24) + ((long)bytes[1] << 16) + ((long)bytes[2] << 8) + bytes[3];
	if (st.hasMoreTokens())
		throw new NumberFormatException(_errorStr + s);
	return;
}
	/**
	 * Creates a new IPAddress with the values passed for all the 4 digits
	 * @param b0 first byte
	 * @param b1 second byte
	 * @param b2 third byte
	 * @param b3 fourth byte
	 * @throws NumberFormatException when invalid values passed for any of the 4 bytes
	 */
	public IPAddress(int b0, int b1, int b2, int b3) throws NumberFormatException {
				
		if (b0 < 0 || b0 > 255 || b1 < 0 || b1 > 255 || b2 < 0 || b2 > 255 || b3 < 0 || b3 > 255)
		{
			throw new NumberFormatException(_errorStr + b0 + "."
				+ b1 + "." + b2 + "." + b3); 
		}
		bytes[0] = b0;
		bytes[1] = b1;
		bytes[2] = b2;
		bytes[3] = b3;
		intValue = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
		unsignedIntValue = ((long)bytes[0] << 24) + ((long)bytes[1] << 16) + ((long)bytes[2] << 8) + bytes[3];
	}
	
	public IPAddress(int iip){
		intValue = iip;
		// Unpacks in the reverse order of the packing. Masking with 0xFF keeps each byte in
		// 0..255, so any int is accepted; for example, -889163518 becomes 203.0.113.2.
		bytes[3] = iip & 0xFF;
		iip = iip >>> 8;
		bytes[2] = iip & 0xFF;
		iip = iip >>> 8;
		bytes[1] = iip &0xFF;
		iip = iip >>> 8;
		bytes[0] = iip & 0xFF;
		unsignedIntValue = ((long)bytes[0] << 24) + ((long)bytes[1] << 16) + ((long)bytes[2] << 8) + bytes[3];
	}
	
	/**
	 * The null address keeps all bytes and both values at zero, so it prints as 0.0.0.0.
	 */
	public IPAddress() {
		_isNull = true;
	}

	public Object clone()
	{
        try
        {
            IPAddress newObj = (IPAddress)super.clone();
            // super.clone copies only the reference to bytes, so a fresh array is needed.
            // Otherwise setByte on the clone would also change this address. The other fields are
            // primitives and are already copied.
            newObj.bytes = new int[4];
            newObj.bytes[0] = bytes[0];
            newObj.bytes[1] = bytes[1];
            newObj.bytes[2] = bytes[2];
            newObj.bytes[3] = bytes[3];
            return newObj;
        } catch (CloneNotSupportedException e)
        {
        }
        return this;
	}

	public String toString()
	{

	    String s = String.valueOf(bytes[0]) + "." + String.valueOf(bytes[1]) + "." +
                   String.valueOf(bytes[2]) + "." + String.valueOf(bytes[3]);
		return s;
	}

	/**
	 * Returns the value at a particular index
	 * where bytes are arranged like bytes[0], bytes[1], bytes[2], bytes[3]
	 * @param pos the index of the byte whose value is find out
	 * @return the value in the position pos
	 */
	public int getByte(int pos)
	{
		return bytes[pos];
	}

	/**
	 * Returns if ip address is null or not.
	 * @return boolean true or false
	 */
	public boolean isNull()
	{
		return _isNull;
	}

	/**
	 * Sets the ip address is null.
	 */
	public void setNull ()
	{
		bytes[0] = 0;
		bytes[1] = 0;
		bytes[2] = 0;
		bytes[3] = 0;
		intValue = 0;
		unsignedIntValue = 0;
		_isNull = true;
	}

	/**
	 * Sets the value of a particular index
	 * @param pos the index
	 * @param value the new value to be set
	 * @throws NumberFormatException when invalid value is passed
	 */
	public void setByte(int pos, int value) throws NumberFormatException
	{
		if (value < 0 || value > 255)
		{
			throw new NumberFormatException("Cannot set ip address with "+ value +" at position "+pos);
		}

		// pos must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException after the
		// value check. Both cached values are recomputed so comparisons see the change.
		bytes[pos] = value;
	
		intValue = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
		unsignedIntValue = ((long)bytes[0] << 24) + ((long)bytes[1] << 16) + ((long)bytes[2] << 8) + bytes[3];
	}

	/**
	 * Returns the starting ip for a particular ip range.
	 * That is a combination of ip+netmask is passed
	 * then the starting ip is returned.
	 * E.g. for 203.0.113.123 with 255.255.255.0 the returned value will be
	 * 203.0.113.0
	 * @param b the netmask
	 * @return the ip address found
	 */
	public IPAddress getBeginningAddress(Netmask b)
	{
		int ip = intValue;
		int nm = b.getIntValue();
		int bip = ip & nm;
		// Returns this same instance when the address is already at the start of the range. A
		// caller that changes the result with setByte changes the original too.
		if (bip == ip)
			return this;
		return new IPAddress(bip);
	}

	/**
	 * Returns the starting host ip address for a particular ip range.
	 * @param b the netmask
	 * @return the ip address that is available within the range
	 */
	public IPAddress getBeginningHostAddress(Netmask b)
	{
        if (b.equals(Netmask.HOST_MASK))
        {
            // HOST_MASK returns this same instance instead of adding one.
            return this;
        }
		IPAddress ip = getBeginningAddress(b);
		return new IPAddress(ip.getIntValue() + 1);
	}

	/**
	 * Returns the broadcast ip address in the range of ip + netmask.
	 * @param b the netmask
	 * @return the broadcast ip address.
	 */
	public IPAddress getFinalAddress(Netmask b)
	{
		int ip = intValue;
		int nm = b.getIntValue();
		return new IPAddress( ip | ~nm);
	}

	/**
	 * Returns the final host ip address in the range of ip + netmask.
	 * @param b the netmask
	 * @return the final host ip address.
	 */
	public IPAddress getFinalHostAddress(Netmask b)
	{
        if (b.equals(Netmask.HOST_MASK))
        {
            return this;
        }
		IPAddress ip = getFinalAddress(b);
		// One below the broadcast address, e.g. 203.0.113.254.
		return new IPAddress(ip.getIntValue() - 1);
	}

	/**
	 * Returns the number of IP addresses that can be generated based
	 * on the starting ip and ending ip. Both inclusive.
	 * @param endIp the ending IP address
	 * @return the number of IP addresses that can be generated
	 */
	public long getRangeCount(IPAddress endIp)
	{
		return (endIp.unsignedIntValue - unsignedIntValue + 1);
	}

	/**
	 * Returns whether an IP address is equal to the passed IPAddress or not
	 * @param ip the IPAddress to be compared to
	 * @return whether equal or not
	 */
	public boolean equals(IPAddress ip)
	{
		if (ip == null)
			return false;

		if (_isNull && ip.isNull())
			return true;
		// Compares only the numeric value. A null address has value 0, so it also equals 0.0.0.0.
		if (unsignedIntValue == ip.unsignedIntValue)
			return true;
		else
			return false;
	}

	/**
	 * Special case when a String is passed to be compared
	 * @param val the String representing the IP to be compared to
	 * @return whether equal or not
	 */
	public boolean equals(String val)
	{
		return toString().equals(val);
	}

	/**
	 * Just calls the other equals method having IPAddress as parameter, with casting
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof IPAddress))
			return false;
			
		return equals((IPAddress)o);

	}

	/**
	 * Returns the hashcode
	 * @return hashcode
	 */
	public int hashCode()
	{
		// Equal values always produce the same dotted string, so the hash stays consistent with
		// equals.
		return toString().hashCode();
	}

	/**
	 * Used for checking the IP value of the current IP is greater than equal compared to the passed ip value
	 * @param ip the value to compare
	 * @return boolean
	 */
	public boolean greaterThanOrEqual(IPAddress ip)
	{
		if (unsignedIntValue >= ip.unsignedIntValue)
		return true;
		else
		return false;
	}


	/**
	 * Used for checking the IP value of the current IP is greater than the passed ip value
	 * @param ip the value to compare
	 * @return boolean
	 */
	public boolean greaterThan(IPAddress ip)
	{
	if (unsignedIntValue > ip.unsignedIntValue)
		return true;
		else
		return false;
	}

	/**
	 * Used for checking the IP value of the current IP is less than the passed ip value
	 * @param ip the value to compare
	 * @return boolean
	 */
	public boolean lessThan(IPAddress ip)
	{
		if (unsignedIntValue < ip.unsignedIntValue)
			return true;
		else
			return false;
	}
	/**
	 * Used for checking the IP value of the current IP is less than the equal compared to the passed ip value
	 * @param ip the value to compare
	 * @return boolean
	 */
	public boolean lessThanOrEqual(IPAddress ip)
	{
		if (unsignedIntValue <= ip.unsignedIntValue)
			return true;
		else
			return false;
	}


	/**
	 * Returns the signed int value of the current object, that is
	 * If IP is 203.0.113.2 then the intValue will return -889163518
	 * @return intValue
	 */
	public int getIntValue()
	{
		return intValue;
	}
	
	/**
	 * Returns the unsigned int value of the current object, that is
	 * If IP is 203.0.113.2 then the unsignedIntValue will return 3405803778
	 * @return unsignedIntValue
	 */
	public long getUnsignedIntValue()
     {
		return unsignedIntValue;
     }

	 
	/**
	 * Find out how many "."'s are there in the calling String
	 * @param s the String to count
	 * @return the number of dots
	 */
	private static int findIPDots(String s) {
		int i = 0, j = 0;
		int length = s.length();
		String dot = ".";
		do {
			j = s.indexOf(dot, j);
			i++;
		} while (++j >= 1 && j <= length && i < 5);
		return --i;
	}

	/**
	 * Find out if a passed String is valid IP Address
	 * @param s the String to check
	 * @return whether legal or not
	 */
	public static boolean isLegalIPAddress(String s)
	{
		// just check for IP V4.
		if (s == null) {
			return false;
		}
		s = s.trim();
		if (s.equals("")) {
			return false;
		}
		
		if (s.equals(WILD_ANY_STR) || s.equals("0")) // accept wild id.
		{
			return true;
		}
		
		// Both the dot count and the token count are needed because StringTokenizer skips empty
		// tokens. "1.2..3.4" has four tokens but four dots, and "1.2.3." has three dots but only
		// three tokens.
		int value = findIPDots(s);
		if (value != 3) {
			return false;
		}

		java.util.StringTokenizer st = new java.util.StringTokenizer(s, ".");

		// Check if the number of tokens is more than 4. Do this to avoid
		// exception in the loop below.
		if (st.countTokens() != 4) {
			return false;
		}

		for (int i = 0; i < 4; i++) {
			try {
				value = Integer.parseInt(st.nextToken(), 10);
			} catch (NumberFormatException nfe) {
				return false;
			}
			if (value < 0 || value > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Functionally equivalent to isLegalIPAddress except that it will also
	 * return an IP address if its valid
	 *
	 * @param s the ip address in string format
	 * @return will either return a valid IpAddresss or null if the IP is not valid
	 */
	public static IPAddress makeLegalIPAddress(String s)
	{
		int value;

		if (!isLegalIPAddress(s))
		{
			return null;
		}
		s = s.trim();
		if (s == null || s.equals(""))
		{
			return null;
		}
		if (s.equals(WILD_ANY.toString()) || s.equals("0")) // accept wild id.
		{
			// Returns a new instance rather than WILD_ANY itself, because instances can be changed
			// through setByte and the shared constant must stay 0.0.0.0.
			return new IPAddress(WILD_ANY.toString());
		}

		StringTokenizer st = new StringTokenizer(s, ".");

		for (int i = 0; i < 4; i++)
		{
			if (!st.hasMoreTokens())
				return null;
			try
			{
				value = Integer.parseInt(st.nextToken(), 10);
			}catch (NumberFormatException nfe)
			{
				return null;
			}
			if (value < 0 || value > 255)
				return null;
		}

		IPAddress ip = new IPAddress(s);
		return ip;
	}


	/**
	 * Returns the biggest address in a range, given the beginning of range and mask.
	 *
	 * e.g. given 203.0.113.0 and 255.255.255.0, the result is 203.0.113.255
	 * e.g. given 203.0.113.129 and 255.255.255.0, the result is 203.0.113.255
	 *
	 * @param addr the addr
	 * @param mask the mask address
	 */
	public static IPAddress makeHiAddrInRange(IPAddress addr, Netmask mask)
									throws NumberFormatException
	{
		int[] b = new int[4];
		b[0] = addr.getByte(0) | ((mask.getByte(0) ^ 0xFF));
		b[1] = addr.getByte(1) | ((mask.getByte(1) ^ 0xFF));
		b[2] = addr.getByte(2) | ((mask.getByte(2) ^ 0xFF));
		b[3] = addr.getByte(3) | ((mask.getByte(3) ^ 0xFF));
		return new IPAddress(b[0], b[1], b[2], b[3]);
	}
/**
 * Checks if the IP Address have private addresses or not
 * @return whether privateAddr or not
 */
public boolean isPrivateAddr() 
{
	// The bounds are inclusive, and these six addresses are rebuilt on every call.
	IPAddress startClassAPri = new IPAddress("10.0.0.0"); 
	IPAddress endClassAPri = new IPAddress("10.255.255.255");

	IPAddress startClassBPri  = new IPAddress("172.16.0.0"); 
	IPAddress endClassBPri  = new IPAddress("172.31.255.255");

	IPAddress startClassCPri  = new IPAddress("192.168.0.0"); 
	IPAddress endClassCPri  = new IPAddress("192.168.255.255");

	if ((greaterThanOrEqual(startClassAPri) &&
		lessThanOrEqual(endClassAPri))  ||
		(greaterThanOrEqual(startClassBPri) &&
		 lessThanOrEqual(endClassBPri))         ||
		(greaterThanOrEqual(startClassCPri) &&
		 lessThanOrEqual(endClassCPri)) )
		return true;
	else
		return false;
}

/**
 * Checks if the IP Address is a valid host address having the mask passed as parameter
 * @param mask the mask to check with
 * @return whether valid or not
 */
public boolean isValidHost(Netmask mask)
{
    if (mask == null)
    {
        return false;
    }

	if (equals(IPAddress.WILD_ANY) ||
		equals(IPAddress.ALL_1S) ||
		mask.equals(IPAddress.WILD_ANY) ||
		mask.equals(IPAddress.ALL_1S))
		return false;

    if (!Netmask.isLegalNetmask(mask))
    {
        return false;
    }

	IPAddress ntwk = getSubnet(mask);
	IPAddress bcastAddr = getBroadcastAddr(mask);

	if (equals(ntwk) || equals(bcastAddr))
		return false;

	if (!isClassA() && !isClassB() && !isClassC())
		return false;

	if (isLoopbackAddr())
		return false;

	if (isAddrStartWith255())
		return false;

	return true;
}


/**
 * Checks if the IP Address is a valid host address having the mask passed as parameter
 * @param mask the mask to check with
 * @return whether valid or not
 */
public boolean isValidHost(Netmask mask, boolean ignore31mask)
{
    if (mask == null)
    {
        return false;
    }

    if (equals(IPAddress.WILD_ANY) ||
        equals(IPAddress.ALL_1S) ||
        mask.equals(IPAddress.WILD_ANY) ||
        mask.equals(IPAddress.ALL_1S))
        return false;

    if (!Netmask.isLegalNetmask(mask))
    {
        return false;
    }

	IPAddress ntwk = getSubnet(mask);
	IPAddress bcastAddr = getBroadcastAddr(mask);

	if (ignore31mask)
	{// ignore mask 31
		// With ignore31mask set, masks of length 31 or more skip the network and broadcast
		// rejection, so both addresses of a two-address subnet are accepted.
		if ( (mask.getMaskLength() < 31) &&
			 (equals(ntwk) || equals(bcastAddr)) )
			return false;
	} else
	{
		if (equals(ntwk) || equals(bcastAddr))
			return false;
	}

	if (!isClassA() && !isClassB() && !isClassC())
		return false;

	if (isLoopbackAddr())
		return false;

	if (isAddrStartWith255())
		return false;

	return true;
}

/**
 * Checks if the IP Address is a valid host address
 * @return whether valid or not
 */
public boolean isValidHost()
{   
	if (equals(IPAddress.WILD_ANY) ||
		equals(IPAddress.ALL_1S))
	{
		return false;
	}

	if (!isClassA() && !isClassB() && !isClassC())
	{
		return false;
	}

	if (isLoopbackAddr())
	{
		return false;
	}

	if (isAddrStartWith255())
	{
		return false;
	}

	return true;
}

	/**
	 * Checks whether the ip address of the loopback intf without netmask is
	 * valid or not. Returns true if valid, false otherwise.
	 */
	public boolean isValidLoopbackIntfIP(Netmask mask) {

        // No network or broadcast check is made here. Any class A, B or C address outside the 127
        // range passes.
        if (equals(IPAddress.WILD_ANY) ||
            equals(IPAddress.ALL_1S) )
		{
			return false;
		}
	
		if (!isClassA() && !isClassB() && !isClassC())
			return false;

		if (isLoopbackAddr())
			return false;

        return true;
	}


	/**
	 * Returns an IPAddress representing the starting address of the range formed by adding the
	 * passed mask with the calling IP Address
	 * @param mask the netmask
	 * @return beginning address
	 */
	public IPAddress getSubnet(Netmask mask)
	{
		// Same value as getBeginningAddress, but always a new object.
		return new IPAddress(this, mask);
	}

	/**
	 * Returns an IPAddress representing the ending address of the range formed by adding the
	 * passed mask with the calling IP Address
	 * @param mask the netmask
	 * @return broadcast address
	 */
	public IPAddress getBroadcastAddr(Netmask mask)
	{
		Netmask reverseMask = mask.reverseMask();
		int reverseMaskInt = reverseMask.getIntValue();
		return new IPAddress(intValue | reverseMaskInt);
	}

	/**
	 * Checks if the IPAddress is Class A or not
	 * @return whether classA or nor
	 */
	public boolean isClassA()
	{
		if (greaterThanOrEqual(CLASS_A_START) && lessThan(CLASS_B_START))
			return true;
		else
		return false;
	}
	/**
	 * Checks if the IPAddress is Class B or not
	 * @return whether classB or nor
	 */
	public boolean isClassB()
	{
		if (greaterThanOrEqual(CLASS_B_START) && lessThan(CLASS_C_START)) 
			return true;
		else 
		return false;
	}

	/**
	 * Checks if the IPAddress is Class C or not
	 * @return whether classC or nor
	 */
	public boolean isClassC()
	{
		if (greaterThanOrEqual(CLASS_C_START) && lessThanOrEqual(CLASS_C_END)) 
		return true;
		else return false;
	}

	/**
	 * Checks if the IPAddress is Class A,B or C or not
	 * @return whether class A,B,C or nor
	 */
	public boolean isClassAorBorC()
	{
		if (greaterThanOrEqual(CLASS_A_START) && lessThanOrEqual(CLASS_C_END))
			return true;
		else
		return false;
	}

	/**
	 * Checks if the IPAddress is Loopback Address or not
	 * @return whether loopback or nor
	 */
	public boolean isLoopbackAddr()
	{
		 if (greaterThanOrEqual(LOOP_BACK_START) &&
			 lessThanOrEqual(LOOP_BACK_END))
			return true;
		else
			return false;
	}

	/**
	 * Checks if the address is 255.0.0.0 or above
	 * @return whether such an address or not
	 */
	public boolean isAddrStartWith255()
	{
		IPAddress addrStartWith255 = new IPAddress("255.0.0.0");
		if (greaterThanOrEqual(addrStartWith255))
			return true;
		else
			return false;
	}


    /**
     * Checks whether the subnet formed with the given mask (shorter than 31 bits
     * and longer than the class-based mask) is the subnet zero of the
     * class-based network of this address.
     */
    public boolean isSubnetZeroAddress(Netmask mask)
    {
        if (mask == null)
        {
            return false;
        }

        Netmask classBasedMask = Netmask.getClassBasedMaskFromIP(this);
        // A mask no longer than the class-based mask has no subnet bits, so it never counts as
        // subnet zero.
        if (mask.getMaskLength() <= classBasedMask.getMaskLength())
        {
            return false;
        }

        IPAddress classBasedSubnet = getSubnet(classBasedMask);
        IPAddress givenSubnet = getSubnet(mask);

        // Both maskings give the same network only when the bits between the class-based mask and
        // the given mask are all zero. Masks of 31 or 32 bits never count.
        if ((mask.getMaskLength() < 31) && (classBasedSubnet.equals(givenSubnet)))
        {
            return true;
        }

        return false;
    }



	/**
	 * Checks if the passed IP + mask is included in the range of another IP + mask
	 * @param ntwk IP Address to include
	 * @param mask mask to include
	 * @param addr the addr on which checks to be applied upon
	 * @return whether included or not
	 */
	public static boolean verifyAddress(IPAddress ntwk, Netmask mask, IPAddress addr)
	{
		if (ntwk == null || mask == null || addr == null)
			return false;

		IPAddress networkBeginAddr = ntwk.getSubnet(mask);
		IPAddress networkEndAddr = ntwk.getBroadcastAddr(mask);

	// Inclusive at both ends, so the network and broadcast addresses count as inside.
	if ((addr.greaterThanOrEqual(networkBeginAddr) && addr.lessThanOrEqual(networkEndAddr)) == true)
	{
		return true;
	}
	else
	{
		return false;
	}
	
	}

	/**
	 * Checks if the passed IP + mask range contains some host IP
	 * @param ntwk IP Address to include
	 * @param mask mask to include
	 * @param addr the addr on which checks to be applied upon
	 * @return whether included or not
	 */
	public static boolean verifyHostAddress(IPAddress ntwk, Netmask mask,
	IPAddress addr){
		if (ntwk == null || mask == null || addr == null)
		return false;
		IPAddress networkBeginAddr = ntwk.getSubnet(mask);
		IPAddress networkEndAddr = ntwk.getBroadcastAddr(mask);
		// Exclusive at both ends, so the first and last addresses of the range do not count. When
		// those two are equal or adjacent, no address qualifies.
		if ((addr.greaterThan(networkBeginAddr) &&
		addr.lessThan(networkEndAddr)) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks if two networks overlap
	 * by checking the begin and end address on the network.
	 * @param ntwk1
	 * @param mask1
	 * @param ntwk2
	 * @param mask2
	 * @return whether the ranges overlap
	 */
	public static boolean verifyNetwork(IPAddress ntwk1, Netmask mask1, IPAddress ntwk2, Netmask mask2)
	{

		if (ntwk1 == null || mask1 == null || ntwk2 == null || mask2 == null)
			return false;

		IPAddress ntwk1BeginAddr = ntwk1.getSubnet(mask1);
		IPAddress ntwk1EndAddr = ntwk1.getBroadcastAddr(mask1);
		IPAddress ntwk2BeginAddr = ntwk2.getSubnet(mask2);
		IPAddress ntwk2EndAddr = ntwk2.getBroadcastAddr(mask2);

		if ( ((ntwk1EndAddr.lessThan(ntwk2BeginAddr) == false) &&
			(ntwk2EndAddr.lessThan(ntwk1BeginAddr) == false)) == true)
		return true;
		else
		return false;

	}

	/**
	 * checks if network 1 includes network 2
	 *
	 */
	public static boolean containsNetwork(IPAddress ntwk1, Netmask mask1,
		IPAddress ntwk2, Netmask mask2 )
	{
		if (ntwk1 == null || mask1 == null || ntwk2 == null || mask2 == null)
			return false;

		IPAddress ntwk1BeginAddr = ntwk1.getSubnet(mask1);
		IPAddress ntwk1EndAddr = ntwk1.getBroadcastAddr(mask1);
		IPAddress ntwk2BeginAddr = ntwk2.getSubnet(mask2);
		IPAddress ntwk2EndAddr = ntwk2.getBroadcastAddr(mask2);

		// Identical ranges count as contained.
		if ( (ntwk2BeginAddr.greaterThanOrEqual(ntwk1BeginAddr) &&
			ntwk2EndAddr.lessThanOrEqual(ntwk1EndAddr)) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
