/*
 * Joins two byte arrays into a new one, and has a small demo.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

public class Util {

    /**
     * Copies b1 then b2 into a new array of the combined length; null arguments throw, empty
     * arrays are fine.
     */
    public static byte[] arrayConcat(byte[] b1, byte[] b2) 
    {
		int l1 = b1.length;
		int l2 = b2.length;
		int i;
		
		byte[] ba = new byte[l1+l2];	
		
		for (i = 0; i < l1; i++)
		{
			ba[i] = b1[i];
		}
			
		for (; i < l1 + l2; i++)
		{
			ba[i] =  b2[i-l1]; 
		}
				
		return ba;    		
    }
    
    public static void main(String[] args) 
    {
		byte [] b1 = "Part I &&".getBytes();
		byte [] b2 = " Part II.".getBytes();
		
		println("b1('" + new String(b1) + "')+b2('" + new String(b2) + "')=='" + new String(arrayConcat(b1,b2)) + "'");
	
    }
	
    public static void println(Object o)
    {
    	System.out.println(o);
    }
}
