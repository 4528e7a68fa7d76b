package com.lorvalix.edgeprogrammer;

/**
 * Turns the hex code text that a card task delivers, such as "0x10050010", into the message of
 * the failure alert.
 */
public class HSErrorHandler {

    public static String decode(String code) {
        switch (code) {
            case "0x10050001":
                return "No card was found. Hold the card to the phone and try again.";
            case "0x10050010":
                return "The card cannot take these settings. Check the key, the time and the counter.";
            case "0x10050020":
                return "The card holds no seed yet. Program it first.";
            default:
                return "The card call failed with code " + code + ".";
        }
    }
}
