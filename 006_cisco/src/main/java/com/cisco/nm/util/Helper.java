/*
 * Static helpers for equality that accepts null, deep equality by reflection, emptiness tests for
 * strings, small conversions between arrays and collections, an OS version check and an MD5 hex
 * digest. areDeeplyEqual runs areDeeplyEqualRecursion with one VisitedObjects per comparison, so
 * cyclic object graphs come to an end. main prints the MD5 of each argument's bytes in the
 * platform's default charset.
 */
package com.cisco.nm.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Helper{
    /**
     * Two nulls count as equal, and a null never equals a non-null; the overloads below follow the
     * same rule.
     */
    public static boolean areEqual(String val1, String val2){
        if(val1 == val2 || (val1 != null && val1.equals(val2))){
            return true;
        }
        return false;
    }

    public static boolean areEqual(Integer val1, Integer val2){
        if(val1 == val2 || (val1 != null && val1.equals(val2))){
            return true;
        }
        return false;
    }

    public static boolean areEqual(Object val1, Object val2){
        if(val1 == val2 || (val1 != null && val1.equals(val2))){
            return true;
        }
        return false;
    }

    /**
     * Any reflection failure, such as a field that cannot be made accessible, is printed and
     * reported as not equal.
     */
    public static boolean areDeeplyEqual(Object val1, Object val2){
        try{
            return areDeeplyEqualRecursion(new VisitedObjects(), val1, val2);
        }catch (Exception ex){
            ex.printStackTrace();
        }//try
        return false;
    }

    /**
     * Records objects already entered so that cyclic graphs stop. Each object is keyed by
     * identity and mapped to the object it was paired with.
     */
    static class VisitedObjects{
        Map first;
        Map second;

        VisitedObjects(){
            first = new IdentityHashMap();
            second = new IdentityHashMap();
        }
    }

    private static boolean areDeeplyEqualRecursion(VisitedObjects visited, Object first, Object second)
    throws Exception{
        if(first == second){
            return true;
        }

        if(first == null || second == null){
            return false;
        }

        // Objects of different runtime classes are unequal even when their fields match.
        Class cls = first.getClass();
        if(second.getClass() != cls){
            return false;
        }

        /*
         * classes that must be compared with .equals()
         */
        if(cls.getName().startsWith("java.lang.")){
            return areEqual(first, second);
        }

        /*
         * classes that must be compared field by field
         */
        Object firstF = visited.first.put(first, second);
        Object secondF = visited.second.put(second, first);

        // If either object was seen before, the pair counts as equal only when each was earlier
        // paired with the other; e.g. meeting first again next to a different object gives false.
        if(firstF != null || secondF != null){
            return firstF == second && secondF == first;
        }

        // Arrays must have equal length and are then compared element by element; Array.get boxes
        // primitive elements.
        if(cls.isArray()){
            int len = Array.getLength(first);
            if(len != Array.getLength(second)){
                return false;
            }

            for(int i = 0; i < len; i++){
                if(!areDeeplyEqualRecursion(visited, Array.get(first, i), Array.get(second, i))){
                    return false;
                }
            }
            return true;
        }else{
            // Walks up the superclass chain so inherited fields are compared too;
            // getDeclaredFields also returns static fields.
            while(cls != null){
                Field[] fields = cls.getDeclaredFields();
                for(int i = 0; i < fields.length; i++){
                    Field field = fields[i];
                    // Private, protected and package fields are opened here; if setAccessible
                    // throws, areDeeplyEqual reports false.
                    if(!Modifier.isPublic(field.getModifiers())){
                        field.setAccessible(true);
                    }
                    if(!areDeeplyEqualRecursion(visited, field.get(first), field.get(second))){
                        return false;
                    }
                }
                cls = cls.getSuperclass();
            }
            return true;
        }
    }



    /**
     *  return true if string is empty
     */
    public static boolean isEmpty(String value){
        if (value == null || value.length() < 1){
            return true;
        }
        return false;
    }

    /**
     *  return true if all of the Strings are empty, true if all Strings are null or have length of 0
     */
    public static boolean isEmpty(String[] values){
        // A null or zero-length array counts as empty.
        if( values == null || values.length <= 0){
            return true;
        }
        
        for(int i=0; i<values.length; i++){
            if(!isEmpty(values[i])){
                return false;    // at least one of the strings is not empty
            }
        }
       return true;
    }
    
    /**
     * Treats null and "" as the same; e.g. (null, "") gives true.
     */
    public static boolean areEqualOrBothEmpty(String val1, String val2){
        if(true == areEqual(val1, val2)){
            return true;
        }
        if(isEmpty(val1) && isEmpty(val2)){
            return true;
        }
        return false;
    }

    /**
     * Removes the newline character at the end of the string (if any).
     * @param in The string.
     * @return String without the trailing newline; a string of length 1
     *         or without a trailing newline is returned unchanged.
     */
    public static String removeLastCharIfNewline(String in) {
        if ((in.endsWith("\n")) && (in.length() > 1)) {
            return in.substring(0, in.length()-1);
        }
      return in;
    }

    /**
     *  this will convert String to int, any parsing Exception (NFE) results in int 0
     */
    public static int intValue(String stringValue){
        // A null input also gives 0, because parseInt throws on null and the catch takes any
        // exception.
        try{
            return Integer.parseInt(stringValue);
        }catch(Exception ex){}
        return 0;
    }

    public static void addElements(Vector vect, Object[] args){
        if(args == null) return;
        for(int i=0; i<args.length; i++){
            vect.addElement(args[i]);
        }
    }

    /**
     * Fills vals from index 0 in the table's enumeration order; vals needs at least tab.size()
     * slots or it throws, and any slots beyond are left as they are.
     */
    public static void copyValuesInto(Hashtable tab, Object[] vals){
        int index = 0;
        Enumeration e = tab.elements();
        while(e.hasMoreElements()){
            vals[index++] = e.nextElement();
        }
    }

    public static String[] toStringArray(Vector v){
        if(v == null) return null;
        String a[] = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Returns a new array one longer than source, treating a null source as empty; a null item
     * returns source itself, which may be null.
     */
    public static String[] append(String[] source,
                                      String newItem){
        if(newItem == null){return source;}
        if(source == null){ source = new String[0]; }
        String[] result = new String[source.length + 1];
        System.arraycopy(source, 0, result, 0, source.length);
        result[source.length] = newItem;
        return result;
    }

    /**
     * @return true if the OS name matches and the system OS version is
     *         lower than matchFirstOsVersion.
     */
    public static boolean isOSNonMatch(String matchOsName, String matchFirstOsVersion){
        // Compares the dot-separated numeric parts from the left; e.g. system 10.4.11 against 10.5
        // gives true at the second part. If all parts match up to the shorter version, the result
        // is false, and a non-numeric part throws and also gives false.
        try{
            if(!matchOsName.equals(System.getProperty("os.name"))){
                return false;
            }

            StringTokenizer sysT = new StringTokenizer(System.getProperty("os.version"), ".");
            StringTokenizer matchT = new StringTokenizer(matchFirstOsVersion, ".");
            int sys, match;
            while(sysT.hasMoreTokens() && matchT.hasMoreTokens()){
                sys = Integer.parseInt(sysT.nextToken());
                match = Integer.parseInt(matchT.nextToken());
                if(sys < match){
                    return true;
                }
                if(sys > match){
                    return false;
                }
            }
        }catch(Exception ex){
            if(UtilEnv.debug) Log.printStackTrace(ex);
        }
        return false;
    }

    public static String toMD5String(byte[] toMD5) throws NoSuchAlgorithmException{
        // getInstance throws NoSuchAlgorithmException if MD5 is not available, and the whole array
        // is hashed in one update.
        MessageDigest hasher = MessageDigest.getInstance("MD5");
        hasher.update(toMD5);
        return Str.toHexString(hasher.digest());
    }

    public static void main(String args[]){
        for(int i=0; i<args.length; i++){
            String arg = args[i];
            try{
                System.out.println(Str.quoted(arg)+" --> "+Helper.toMD5String(arg.getBytes()));
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    

}//Helper
