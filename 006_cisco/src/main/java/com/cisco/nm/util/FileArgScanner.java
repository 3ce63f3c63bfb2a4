/*
 * Splits a text file into tokens separated by whitespace, with # starting a comment that runs to
 * the end of the line, and returns them as an argument array; main prints each file's tokens in
 * quotes. Any character with code 32 or less counts as whitespace, and quoting is not recognised.
 */
package com.cisco.nm.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public
class FileArgScanner {

    public static String[] scan(String filename)
        throws Exception
    {
        Vector argv = new Vector();
        BufferedReader inp = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        String s;
        loop:
        while ((s=inp.readLine()) != null){
            char ch;
            // p moves inside the loop body: a whitespace character steps it by one, and a token
            // moves it to the token's end.
            for (int p=0,len=s.length(); p<len; p=p){
                ch = s.charAt(p);
                if (ch == '#') {
                    continue loop;
                } else if (ch > 32) {
                    int beg = p;
                    for (++p;p<len; ++p) {
                        char c = s.charAt(p);
                        // # ends the token with no space needed; e.g. abc#x yields abc and skips
                        // the rest of the line.
                        if (c == '#') {
                            argv.addElement(s.substring(beg,p));
                            continue loop;
                        } else if (c <= 32) {
                            argv.addElement(s.substring(beg,p));
                            break;
                        }
                    }
                    // token runs up to the end of the line
                    if (p >= len) {
                        argv.addElement(s.substring(beg,len));
                    }
                } else {
                    ++p;
                }//if
            }//for
        }//while
        inp.close();
        String[] result = new String[argv.size()];
        argv.copyInto(result);
        return result;
    }//scan

    public static void main(String[] args)
    {
        for (int i=0; i<args.length; i++){
            try{
                String[] argv = scan(args[i]);
                for (int j=0; j<argv.length; j++){
                    System.out.println("\""+argv[j]+"\"");
                }//for
            }catch (Exception ex){
                ex.printStackTrace();
            }//try
        }//for
    }

}//FileArgScanner
