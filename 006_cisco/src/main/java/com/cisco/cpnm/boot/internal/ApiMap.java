package com.cisco.cpnm.boot.internal;

import java.util.HashMap;

/**
 * Maps an interface Class to the one instance published for it. Lookups match the exact Class key,
 * so a subtype or supertype does not match.
 */
public class ApiMap
{
	private HashMap interfaces = new HashMap();

	public void putInstance(Class obclass, Object instance)
	{
		/* a later instance for the same interface replaces the earlier one */
		interfaces.put(obclass, instance);
	}

	public Object getInstance(Class obclass)
	{
		return interfaces.get(obclass);
	}

	public boolean supports(Class obclass)
	{
		return interfaces.containsKey(obclass);
	}
}
