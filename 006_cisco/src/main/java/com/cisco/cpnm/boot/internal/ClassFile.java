package com.cisco.cpnm.boot.internal;

/**
 * Determine if a file is a class file from its file name.
 *
 */
class ClassFile {
    private static final String CLASS_FILE_EXT = ".class";

    private static final int CLASS_FILE_EXT_LEN = CLASS_FILE_EXT.length();

    /** Checks whether the file name ends with the class file extension.
     */
    static boolean isClassFile( String filename ) {
        // Case-sensitive: "Foo.CLASS" does not count.
        return filename.endsWith( CLASS_FILE_EXT );
    }

    /**
     * Convert a path of the class into the class name.
     * for example:  If you pass in "com/cisco/Foo.class", then
     * you will get back "com.cisco.Foo"; null if it is not a class file.
     */
    static String getClassName( String filename ) {
        if ( ! filename.endsWith( CLASS_FILE_EXT ) ) return null;

        String classFile = filename.substring( 0, filename.length() - CLASS_FILE_EXT_LEN );

        // we need to change the path separator to package separator
        String className = classFile.replace( '/', '.' );
        return className;
    }
}
