package com.cisco.nm.util;

/**
 * This is a wrapper class around a int integer 
 * to support using integers of sub-net-masks such as 
 * 255.255.255.224 for network calculations
 *
 */

public class Netmask extends IPAddress
{
	public static final String HOST_MASK_STR  = "255.255.255.255";
	public static final String CLASS_A_MASK = "255.0.0.0";
	public static final String CLASS_B_MASK = "255.255.0.0";
	public static final String CLASS_C_MASK = "255.255.255.0";
	/**
	 * As an int this is -1.
	 */
	public static final int    HOST_MASK_INT  = 0xFFFFFFFF;
	public static final Netmask HOST_MASK = new Netmask("255.255.255.255");
	public static final String WILD_MASK_STR  = "0.0.0.0";
	public static final int    WILD_MASK_INT  = 0x0;
	public static final Netmask WILD_MASK = new Netmask("0.0.0.0");
	
	/** 
	 * This will construct an object, taking the string as the 
	 * "dotted" representation of the sub-net-mask.
	 * e.g., the string 255.255.255.224 would take 224 and say that
	 * only the lowest 5 bits can vary for hosts on a network using this mask;
	 * the other bits must have the value shown.
	 *
	 * @param subNetMask A "dotted" representation of the sub-net-mask
	 */
	public Netmask( String subNetMask ) throws NumberFormatException
	{
		super( subNetMask );
	}
	
	/** 
	 * This will construct an object, taking the byte of sub-net-masks to chain up
	 * "dotted" representation of the sub-net-mask.
	 * e.g., the string 255.255.255.224 would take 224 and say that
	 * only the lowest 5 bits can vary for hosts on a network using this mask;
	 * the other bits must have the value shown.
	 *
	 * @param a octet of IP address
	 * @param b octet of IP address
	 * @param c octet of IP address
	 * @param d octet of IP address
	 */
	public Netmask( int a, int b, int c, int d )
	{
		super(a,b,c,d);
	}
	
	/** 
	 * This will construct an object, taking the octets of sub-net-masks to chain up
	 * "dotted" representation of the sub-net-mask.
	 * e.g., the string 255.255.255.224 would take 224 and say that
	 * only the lowest 5 bits can vary for hosts on a network using this mask;
	 * the other bits must have the value shown.
	 *
	 * @param mask address whose octets are used; null gives 0.0.0.0
	 */
	public Netmask( IPAddress mask )
	{
		this( mask != null ? mask.getByte(0) : 0,
		      mask != null ? mask.getByte(1) : 0,
		      mask != null ? mask.getByte(2) : 0,
		      mask != null ? mask.getByte(3) : 0
		      );
	}
	
	/**
	 * Without parameter
	 */
	public Netmask()
	{}
	
	public Netmask(int maskInt) {
		super(maskInt);
	}
	
	/**
	 @return true if this object is the hosts mask, 255.255.255.255.
	 */
	public boolean isHost()
	{
		if (getIntValue() == HOST_MASK_INT)
			return true;
		return false;
	}
	
	/**
	 @return true if this object is the wild any any mask, 0.0.0.0.
	 */
	public boolean isWildAny()
	{
		if (getIntValue() == WILD_MASK_INT)
			return true;
		return false;
	}
	
	public boolean equals(Netmask ip) {
		return super.equals(ip);
	}
	
	/**
	 * @return true if this net mask is more specific than given net mask
	 */
	public boolean isMoreSpecificThan(Netmask mask) {
		return greaterThan(mask);
	}
	
	/**
	 * @return true if this net mask is more general than given net mask
	 */
	public boolean isMoreGeneralThan(Netmask mask) {
		return lessThan(mask);
	}
	/**
	 * Return the length of an IP netmask (e.g. 24 for 255.255.255.0)
	 */
	public int getMaskLength() {
		int length = 32;
		if (!isLegalNetmask(this))
			return (-1);
		int tmp = getIntValue();
		if (tmp == 0)
			return (0);
		// Works on the signed value: for a negative even int, % 2 is still 0, and >>= keeps the
		// sign.
		while ((tmp % 2) == 0) {
			length--;
			tmp >>= 1;
		}
		return (length);
	}
	
	public static boolean isLegalNetmask(String possibleMask) { // easy to use for GUIs ...
		if (!IPAddress.isLegalIPAddress(possibleMask))
			return false;
		try {
			Netmask mask = new Netmask(possibleMask);
			return(isLegalNetmask(mask.getIntValue()));
		}
		catch(Exception e) {
			return false;
		}
	}
	
	public static boolean isLegalNetmask(Netmask nm) { // easy to use for GUIs ...
		return(isLegalNetmask(nm.getIntValue()));
	}
	
	public static boolean isLegalNetmask(int maskInt) {
		if (maskInt == 0)
			return false; // 0 is not accepted as a netmask
		int LMB = 0x80000000;
		boolean foundzero = false;
		for (int i = 0 ; i < 32 ; i++) {
			if ((maskInt & LMB) == 0)
				foundzero = true;
			else if (foundzero)
				return (false);
			maskInt = (maskInt << 1);
		}
		return (true);
	}
    
    //
    // routines to test "wildcard" masks
    //
    public static boolean isLegalWildcardNetmask(String possibleMask) { // no real test, just checks for a legal IP address
	return IPAddress.isLegalIPAddress(possibleMask);
    }
    
    public static boolean isValidWildcardNetmask(String possibleMask) { // easy to use for GUIs ...
	if (!IPAddress.isLegalIPAddress(possibleMask))
	    return false;
	
	return isValidWildcardNetmask(new IPAddress(possibleMask).getIntValue());
    }
    
    public static boolean isValidWildcardNetmask(Netmask mask) { // easy to use for GUIs ...
	return(isValidWildcardNetmask(mask.getIntValue()));
    }
    
    public static boolean isValidWildcardNetmask(int maskInt) {
	int RMB = 0x00000001;
	boolean foundzero = false;
	
	for (int i = 0 ; i < 32 ; i++) {
	    
	    if ((maskInt & RMB) == 0)
		foundzero = true;
	    else if (foundzero) // Bingo!! that's a no-no
		return (false);
	    
	    maskInt = (maskInt >> 1);
	}
	
	return (true);
    }
	
	public static String  lengthToString(String lengthString) {
		int length = 0;
		try {
			length = Integer.parseInt(lengthString);
		} catch (Exception ex) {
			// Text that is not a number gives an empty string.
			return "";
		}
		return lengthToString(length);
	}
	
	public static String lengthToString(int length) {
		int working = length / 8;
		String mask = "";
		for (int i = 0; i < working; i++)
			mask = mask.concat("255.");
		int remainder = length % 8;
		if (remainder > 0) {
			working++;
			switch(remainder) {
			case 1:
				mask = mask.concat("128.");
				break;
			case 2:
				mask = mask.concat("192.");
				break;
			case 3:
				mask = mask.concat("224.");
				break;
			case 4:
				mask = mask.concat("240.");
				break;
			case 5:
				mask = mask.concat("248.");
				break;
			case 6:
				mask = mask.concat("252.");
				break;
			case 7:
				mask = mask.concat("254.");
				break;
			}
		}
		for (int i = working; i < 4; i++)
			mask = mask.concat("0.");
		return mask.substring(0, mask.length() -1);
	}
	
	
    // turns a wildcard mask into a net mask and vice versa
    public Netmask  reverseMask()
	{// invert the mask (all ones to all zeroes)
		int orig = getIntValue();
		return (new Netmask(~orig));
	}
    
    // input can be null!!
    public static Netmask getClassBasedMaskFromIP (IPAddress addr)
	{
		Netmask maskClassA = new Netmask(CLASS_A_MASK);
		Netmask maskClassB = new Netmask(CLASS_B_MASK);
		Netmask maskClassC = new Netmask(CLASS_C_MASK);
		if (addr != null) {
			if (addr.isClassA())
				return (maskClassA);
			else if (addr.isClassB())
				return (maskClassB);
			else if (addr.isClassC())
				return (maskClassC);
		}
		// A null address, or one that is neither class A, B nor C, gets the host mask.
		return (new Netmask(HOST_MASK_STR));
	}
	
	/**
	 * Checks that this mask is neither 255.255.255.255 nor 255.255.255.254.
	 * OUTPUT: true: if the mask is legal, false otherwise
	 */
	public boolean isLegalHostMask()
	{
		Netmask mask = new Netmask("255.255.255.254");
		
		if (this.equals(HOST_MASK) || this.equals(mask))
			return false;
		else
			return true;
	}
	
};
