package com.cisco.cpnm.boot.internal;

public interface SignatureStatus 
{
	public static final int UNSIGNED = 0; // no signature file
	public static final int INTACT = 1; // signature is OK
	public static final int ERROR = 2; // signature is bad
}
