/*
 * Robolectric tests that call ApiNfcardOTP directly from a bare Activity, with the card handed
 * over by setCardTag instead of an intent. Each result is collected in a TestSupport.Outcome that
 * waits for the background task. The tests cover TOTP and HOTP burns checked against RFC test
 * vectors, refusals and their codes, token info, the serial, the NFC state values and the decoding
 * of an info block.
 */
package com.lorvalix.edgeprogrammer;

import static com.lorvalix.edgeprogrammer.TestSupport.CARD_ID;
import static com.lorvalix.edgeprogrammer.TestSupport.card;
import static com.lorvalix.edgeprogrammer.TestSupport.localTime;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.charset.StandardCharsets;

import zenlevex.nfcard.otp.api.ApiNfcardOTP;
import zenlevex.nfcard.otp.api.FTCardOTPInfo;
import zenlevex.nfcard.otp.util.UtilStr;

/** ApiNfcardOTP as the screens call it, with a card presented as a tag. */
@RunWith(RobolectricTestRunner.class)
public class CardLayerTest {

    /** The secret of the test vectors of RFC 4226 and RFC 6238. */
    static final byte[] RFC_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    private static ApiNfcardOTP cardApi(byte[] cardId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiNfcardOTP api = ApiNfcardOTP.getInstance(activity);
        // With a null id no tag is set, which gives the no-card case.
        if (cardId != null) {
            api.setCardTag(card(cardId));
        }
        return api;
    }

    @Test
    public void burnedSeedAndTimeGiveTheRfc6238Code() {
        ApiNfcardOTP api = cardApi(CARD_ID);
        TestSupport.Outcome<String> burn = new TestSupport.Outcome<>();
        // 8 digits and a 30-second interval at the RFC 6238 test time 1234567890, passed as text
        // in the default time zone through localTime.
        api.burnSeedAndBurnTime(RFC_SECRET, localTime(1234567890), (byte) 8, (byte) 30, null, burn);
        // Checked before await, so onUiChange has already run by the time burnSeedAndBurnTime
        // returns.
        assertTrue(burn.uiChanged);
        assertEquals(0, (int) burn.await().resultNo);

        TestSupport.Outcome<String> otp = new TestSupport.Outcome<>();
        api.readTokenOTP(otp);
        // 89005924 is RFC 6238's SHA-1 code for that time.
        assertEquals("89005924", otp.await().value);
    }

    @Test
    public void anUnparseableDateIsRefused() {
        TestSupport.Outcome<String> burn = new TestSupport.Outcome<>();
        cardApi(CARD_ID).burnSeedAndBurnTime(RFC_SECRET, "18/12/2026", (byte) 6, (byte) 30, null, burn);
        // Text not in yyyy-MM-dd HH:mm:ss form is refused with 0x10050010, given both as the
        // result number and as its hex text.
        assertEquals(0x10050010, (int) burn.await().resultNo);
        assertEquals("0x10050010", burn.value);
    }

    @Test
    public void burnedSeedGivesConsecutiveHotpCodes() {
        ApiNfcardOTP api = cardApi(CARD_ID);
        // Its outcome is never awaited, yet the reads that follow expect this seed on the card.
        api.burnSeed(RFC_SECRET, (byte) 6, (byte) 1, "1", new TestSupport.Outcome<String>());
        TestSupport.Outcome<String> first = new TestSupport.Outcome<>();
        api.readTokenOTP(first);
        // Counter 1 gives RFC 4226's codes for counts 1 and 2, so each read moves the counter on
        // by one.
        assertEquals("287082", first.await().value);
        TestSupport.Outcome<String> second = new TestSupport.Outcome<>();
        api.readTokenOTP(second);
        assertEquals("359152", second.await().value);
    }

    @Test
    public void tokenInfoGivesTheBurnedIntervalAndClock() {
        ApiNfcardOTP api = cardApi(CARD_ID);
        api.burnSeedAndBurnTime(RFC_SECRET, localTime(1234567890), (byte) 6, (byte) 60, null, new TestSupport.Outcome<String>());
        TestSupport.Outcome<FTCardOTPInfo> info = new TestSupport.Outcome<>();
        api.readTokenInfo(info);
        assertEquals(60, info.await().value.getOtpInterval());
        // A burn with time gives a card with a clock and the burned interval.
        assertTrue(info.value.getIsBuildinRTC());

        api.burnSeed(RFC_SECRET, (byte) 6, (byte) 1, "0", new TestSupport.Outcome<String>());
        info = new TestSupport.Outcome<>();
        api.readTokenInfo(info);
        // A later seed-only burn leaves no clock, yet the algorithm still reads as TOTP.
        assertFalse(info.await().value.getIsBuildinRTC());
        assertEquals("TOTP", info.value.getAlgorithm());
    }

    @Test
    public void theSerialIsTheTagId() {
        TestSupport.Outcome<String> serial = new TestSupport.Outcome<>();
        cardApi(CARD_ID).readTokenSN(serial);
        // The serial is the tag id in upper-case hex, two digits a byte.
        assertEquals("04A12B3C", serial.await().value);
    }

    @Test
    public void aCallWithNoCardGivesTheNoCardCode() {
        TestSupport.Outcome<String> otp = new TestSupport.Outcome<>();
        cardApi(null).readTokenOTP(otp);
        assertEquals(0x10050001, (int) otp.await().resultNo);
        assertEquals("0x10050001", otp.value);
    }

    @Test
    public void nfcStateTellsMissingOffAndOn() {
        TestSupport.enableNfc();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiNfcardOTP api = ApiNfcardOTP.getInstance(activity);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        // The expected values are -1 with no NFC hardware, 0 with NFC off and 1 with it on.
        assertEquals(0, api.getNfcState());
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        assertEquals(1, api.getNfcState());
        ShadowNfcAdapter.setNfcHardwareExists(false);
        // getInstance is asked again after the hardware is removed.
        assertEquals(-1, ApiNfcardOTP.getInstance(activity).getNfcState());
    }

    @Test
    public void infoBlocksAndHexTextDecode() {
        // An eight-byte block decodes into these fields, while a block of four zero bytes yields
        // no algorithm.
        FTCardOTPInfo info = new FTCardOTPInfo(new byte[]{0, 0x12, 0x03, 0x04, 0, 0, 0x01, 0x13});
        assertEquals("12", info.getHardwareScheme());
        assertEquals("03.04", info.getSoftwareVersion());
        assertEquals("SM3", info.getAlgorithm());
        assertEquals(32, info.getRequiredSeedByte());
        assertFalse(info.getIsBuildinRTC());
        assertEquals(60, info.getOtpInterval());
        assertNull(new FTCardOTPInfo(new byte[4]).getAlgorithm());

        // Pins UtilStr's odd-length padding.
        assertArrayEquals(new byte[]{0x01, (byte) 0xFC, (byte) 0xA0, 0x55}, UtilStr.hexStringToBytes("1fca055"));
        assertArrayEquals(new byte[]{0x0A}, UtilStr.hexStringToBytes("a"));
    }
}
