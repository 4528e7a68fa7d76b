/*
 * Converts between hex text and characters. hexToAscii reads each pair of hex digits as one
 * character code, and stringToHex writes each character's code in hex with no leading zero. Both
 * return upper case.
 */
package com.lorvalix.edgeprogrammer;

public class ConvertSerialNo {

    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

       return  output.toString().toUpperCase();

    }

    public static String stringToHex(String arg) {
        char[] chars = arg.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }

        return  hex.toString().toUpperCase();
    }

}
