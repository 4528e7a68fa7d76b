package com.lorvalix.edgeprogrammer;

import org.apache.commons.codec.binary.Base32;

import java.util.Locale;

/**
 * Decodes RFC 4648 base32 as otpauth secrets are written, in upper or lower case and without
 * padding.
 */
public class Base32String {

    public static byte[] decode(String encoded) throws DecodingException {
        String upper = encoded.toUpperCase(Locale.US);
        // commons-codec skips characters outside the alphabet, so they are refused here.
        if (!upper.matches("[A-Z2-7]*")) {
            throw new DecodingException("Illegal character in base32 text: " + encoded);
        }
        return new Base32().decode(upper);
    }

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }
}
