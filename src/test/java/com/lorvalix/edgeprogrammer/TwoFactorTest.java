/*
 * Robolectric tests drive the 2FA activity as a user would, by typing or scanning a key,
 * delivering a card tag through a new intent and pressing the Scan or Done menu items. start()
 * builds a fresh activity with NFC enabled before each test. burnTypedKey is static so other tests
 * can burn the same key onto the test card. Results are checked through field text and errors, the
 * alert read by TestSupport, toasts, and a code read back from the card through the OTP API.
 */
package com.lorvalix.edgeprogrammer;

import static com.lorvalix.edgeprogrammer.TestSupport.CARD_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import zenlevex.nfcard.otp.api.ApiNfcardOTP;

/** The 2FA screen: a typed or scanned key burned onto the card. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {

    /** The secret of RFC 6238's test vectors in base32. */
    static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    private ActivityController<HS2FAActivity> controller;
    private HS2FAActivity screen;

    @Before
    public void start() {
        // NFC is switched on before setup() runs the activity's lifecycle, so the screen is
        // created with an enabled adapter.
        TestSupport.enableNfc();
        controller = Robolectric.buildActivity(HS2FAActivity.class).setup();
        screen = controller.get();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /** Types the key and presses Done with the test card presented, as a user would. */
    static void burnTypedKey(ActivityController<HS2FAActivity> controller, String key) {
        EditText time = controller.get().findViewById(R.id.hs2fa_time_value);
        // The time field takes local time text for epoch second 1234567890, which is a multiple of
        // 30, so a 30-second window starts exactly there.
        time.setText(TestSupport.localTime(1234567890));
        ((EditText) controller.get().findViewById(R.id.hs2fa_key_value)).setText(key);
        // The card tag arrives as a new intent before Done, so the burn has a card to write to.
        controller.newIntent(TestSupport.card(CARD_ID));
        shadowOf(controller.get()).clickMenuItem(R.id.hs2fa_action_done);
    }

    /** Stands in for the barcode scanner app: it answers the scan with contents. */
    private void scan(String contents) {
        // Registering a resolver for the SCAN action with the default category gives the package
        // manager an activity that answers the scan request.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        shadowOf(screen).clickMenuItem(R.id.hs2fa_action_scan);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        // The scan result comes back in the SCAN_RESULT extra, as the scanner would return it.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        // Idling the main looper runs any work the result posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedKeyIsBurnedAndTheCardGivesItsCode() throws Exception {
        String prefilled = field(R.id.hs2fa_time_value).getText().toString();
        // The prefilled time is parsed in the default time zone and must lie within a minute of
        // the clock.
        long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefilled).getTime();
        assertTrue(prefilled, Math.abs(now - System.currentTimeMillis()) < 60000);
        field(R.id.hs2fa_label_value).setText("alice");
        // 0 typed for O, in lower case.
        burnTypedKey(controller, SECRET.replace('O', '0').toLowerCase());

        // After a successful burn, both the label and key fields are cleared.
        String[] alert = TestSupport.alert(screen);
        assertEquals(screen.getString(R.string.alert_success), alert[0]);
        assertEquals(screen.getString(R.string.alert_build_succeed), alert[1]);
        assertEquals("", field(R.id.hs2fa_label_value).getText().toString());
        assertEquals("", field(R.id.hs2fa_key_value).getText().toString());

        // The code is read back through the API with the same tag, and Outcome waits for the
        // asynchronous answer.
        ApiNfcardOTP card = ApiNfcardOTP.getInstance(screen);
        card.setCardTag(TestSupport.card(CARD_ID));
        TestSupport.Outcome<String> otp = new TestSupport.Outcome<>();
        card.readTokenOTP(otp);
        assertEquals("005924", otp.await().value);
    }

    @Test
    public void scannedUriFillsLabelAndKey() {
        // The label is taken from the URI path and the key from its secret parameter, and the key
        // passes the field's check.
        scan("otpauth://totp/user@example.com?secret=" + SECRET + "&issuer=Example");
        assertEquals("user@example.com", field(R.id.hs2fa_label_value).getText().toString());
        assertEquals(SECRET, field(R.id.hs2fa_key_value).getText().toString());
        assertNull(field(R.id.hs2fa_key_value).getError());
    }

    @Test
    public void scannedUrisThatCannotServeShowTheirAlert() {
        // Each case pairs scanned text with its expected alert: plain text, an HOTP URI, an empty
        // label, and a missing secret.
        String[][] cases = {
                {"just some text", screen.getString(R.string.alert_qr_invalid)},
                {"otpauth://hotp/user@example.com?secret=" + SECRET, screen.getString(R.string.alert_not_totp)},
                {"otpauth://totp/?secret=" + SECRET, screen.getString(R.string.alert_qr_invalid)},
                {"otpauth://totp/user@example.com?issuer=Example", screen.getString(R.string.alert_uri_invalid)},
        };
        for (String[] c : cases) {
            scan(c[0]);
            assertEquals(c[0], c[1], TestSupport.alert(screen)[1]);
        }
        // None of the rejected scans leaves anything in the key field.
        assertEquals("", field(R.id.hs2fa_key_value).getText().toString());
    }

    @Test
    public void keyChecksAndDoneWithoutCard() {
        EditText key = field(R.id.hs2fa_key_value);
        // The "!" is rejected while typing, before Done is pressed.
        key.setText("GEZ!");
        assertEquals(screen.getString(R.string.key_illegal_char), key.getError().toString());

        // 8 characters give 5 bytes: no error while typing, too short on Done, and nothing burned.
        key.setText("GEZDGNBV");
        assertNull(key.getError());
        controller.newIntent(TestSupport.card(CARD_ID));
        shadowOf(screen).clickMenuItem(R.id.hs2fa_action_done);
        assertEquals(screen.getString(R.string.key_too_short), key.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // No progress fragment is shown, so the too-short key never starts a burn.
        assertNull(screen.getFragmentManager().findFragmentByTag("hs_progress"));

        // This activity never received a card intent, so Done fails with the code for a missing
        // card, and both fields keep their text.
        HS2FAActivity fresh = Robolectric.buildActivity(HS2FAActivity.class).setup().get();
        ((EditText) fresh.findViewById(R.id.hs2fa_label_value)).setText("alice");
        ((EditText) fresh.findViewById(R.id.hs2fa_key_value)).setText(SECRET);
        shadowOf(fresh).clickMenuItem(R.id.hs2fa_action_done);
        String[] alert = TestSupport.alert(fresh);
        assertEquals(fresh.getString(R.string.alert_fail), alert[0]);
        assertEquals(HSErrorHandler.decode("0x10050001"), alert[1]);
        assertEquals("alice", ((EditText) fresh.findViewById(R.id.hs2fa_label_value)).getText().toString());
        assertEquals(SECRET, ((EditText) fresh.findViewById(R.id.hs2fa_key_value)).getText().toString());
    }

    @Test
    public void nfcOffOrMissingIsToasted() {
        shadowOf(NfcAdapter.getDefaultAdapter(screen)).setEnabled(false);
        // The NFC check runs when the window gains focus: a disabled adapter gives one toast, and
        // missing hardware gives another.
        screen.onWindowFocusChanged(true);
        assertEquals(screen.getString(R.string.nfc_not_enabled), ShadowToast.getTextOfLatestToast());

        ShadowNfcAdapter.setNfcHardwareExists(false);
        HS2FAActivity noNfc = Robolectric.buildActivity(HS2FAActivity.class).setup().get();
        noNfc.onWindowFocusChanged(true);
        assertEquals(screen.getString(R.string.nfc_not_found), ShadowToast.getTextOfLatestToast());
    }
}
