/*
 * Stand-in for the card maker's NFC OTP SDK, which no registry serves, and for the card behind it.
 * It does the card's work in memory: the card is the tag last handed to setIsoDep, known by its tag
 * id, and what is burned onto it stays with that id while the app runs. It never connects to the
 * tag, so tags made for tests work too.
 */
package proguard.ftsafe.impl;

import android.content.Context;
import android.nfc.tech.IsoDep;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NfcardOtpImpl {

    /** No card has been presented. */
    public static final int ERR_NO_CARD = 0x10050001;
    /** A parameter that the card cannot hold. */
    public static final int ERR_PARAM = 0x10050010;
    /** The card holds no seed. */
    public static final int ERR_NO_SEED = 0x10050020;

    private static final Map<String, Card> CARDS = new ConcurrentHashMap<>();

    private String cardId;

    private static class Card {
        byte[] seed;
        int digits;
        boolean clock;
        int window;
        /** With a clock: the card's time in seconds when it was burned. */
        long seconds;
        long burnedAt;
        /** Without a clock: the counter of the next code, moved on by step at each read. */
        long counter;
        int step;
    }

    public NfcardOtpImpl(Context context) {
    }

    public String getSdkVersion() {
        return "stand-in 1.0";
    }

    public void setIsoDep(IsoDep isoDep) {
        StringBuilder id = new StringBuilder();
        for (byte b : isoDep.getTag().getId()) {
            id.append(String.format("%02X", b));
        }
        cardId = id.toString();
    }

    public int burnSeedAndTime(byte[] seed, byte[] counter, byte remainder, byte digit, byte window, String beginTime) {
        if (cardId == null) return ERR_NO_CARD;
        if (!canHold(seed, digit) || (window != 30 && window != 60)) return ERR_PARAM;
        Card card = newCard(seed, digit);
        card.clock = true;
        card.window = window;
        card.seconds = new BigInteger(1, counter).longValue() * window + remainder;
        card.burnedAt = System.currentTimeMillis();
        CARDS.put(cardId, card);
        return 0;
    }

    public int burnSeed(byte[] seed, byte length, byte step, String counter) {
        if (cardId == null) return ERR_NO_CARD;
        if (!canHold(seed, length) || counter == null || !counter.matches("[0-9]{1,18}")) return ERR_PARAM;
        Card card = newCard(seed, length);
        card.counter = Long.parseLong(counter);
        card.step = step;
        CARDS.put(cardId, card);
        return 0;
    }

    public int readTokenInfo(byte[] out) {
        if (cardId == null) return ERR_NO_CARD;
        Card card = CARDS.get(cardId);
        if (card == null) return ERR_NO_SEED;
        Arrays.fill(out, 0, 8, (byte) 0);
        out[1] = 0x01; // hardware scheme
        out[2] = 0x01; // software version 01.00
        out[6] = (byte) (card.clock ? 0x00 : 0x01);
        out[7] = (byte) (card.window == 60 ? 0x10 : 0x00); // TOTP with HMAC-SHA1
        return 0;
    }

    /** The current code as packed decimal digits, two a byte. */
    public int readTokenOtp(byte[] out, int[] outLen) {
        if (cardId == null) return ERR_NO_CARD;
        Card card = CARDS.get(cardId);
        if (card == null) return ERR_NO_SEED;
        long counter;
        synchronized (card) {
            if (card.clock) {
                counter = (card.seconds + (System.currentTimeMillis() - card.burnedAt) / 1000) / card.window;
            } else {
                counter = card.counter;
                card.counter += card.step;
            }
        }
        String code = otp(card.seed, counter, card.digits);
        for (int i = 0; i < code.length() / 2; i++) {
            out[i] = (byte) ((code.charAt(2 * i) - '0') << 4 | (code.charAt(2 * i + 1) - '0'));
        }
        outLen[0] = code.length() / 2;
        return 0;
    }

    /** The serial as ASCII text: the tag id in upper-case hex digits. */
    public int readTokenSn(byte[] out, int[] outLen) {
        if (cardId == null) return ERR_NO_CARD;
        byte[] serial = cardId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, out, 0, serial.length);
        outLen[0] = serial.length;
        return 0;
    }

    private static boolean canHold(byte[] seed, byte digits) {
        return seed != null && seed.length > 0 && (digits == 6 || digits == 8);
    }

    private static Card newCard(byte[] seed, byte digits) {
        Card card = new Card();
        card.seed = seed.clone();
        card.digits = digits;
        return card;
    }

    /** HOTP of RFC 4226 with HMAC-SHA1; with the time counter of RFC 6238 it is TOTP. */
    private static String otp(byte[] seed, long counter, int digits) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0F;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF;
            return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
