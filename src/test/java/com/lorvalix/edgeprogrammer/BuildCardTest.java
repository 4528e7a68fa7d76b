/*
 * Robolectric tests of the Build and Card screens, driven through their views and menu. NFC is
 * turned on before each test, and a card with tag id CARD_ID is handed over as a new intent.
 * Results are read from the HSAlertDialog the screen shows, using TestSupport helpers that wait
 * for the background card task and close the dialog. A card burned on one screen is expected to
 * keep its state when read on another.
 */
package com.lorvalix.edgeprogrammer;

import static com.lorvalix.edgeprogrammer.TestSupport.CARD_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Build and Card screens, with a card presented as foreground dispatch delivers it. */
@RunWith(RobolectricTestRunner.class)
public class BuildCardTest {

    /** The secret of RFC 4226's test vectors in hex. */
    private static final String SEED_HEX = "3132333435363738393031323334353637383930";

    @Before
    public void enableNfc() {
        TestSupport.enableNfc();
    }

    /**
     * Without presented the screen never receives a tag, so its reads take the no-card path.
     */
    private static HSCardActivity cardScreen(boolean presented) {
        ActivityController<HSCardActivity> controller = Robolectric.buildActivity(HSCardActivity.class).setup();
        if (presented) {
            controller.newIntent(TestSupport.card(CARD_ID));
        }
        return controller.get();
    }

    /**
     * The alert is closed before returning, so the next read finds its own dialog.
     */
    private static String[] read(HSCardActivity screen, int button) {
        screen.findViewById(button).performClick();
        return TestSupport.alert(screen);
    }

    private static HSBuildActivity build(String seed, String counter, boolean presented) {
        ActivityController<HSBuildActivity> controller = Robolectric.buildActivity(HSBuildActivity.class).setup();
        HSBuildActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.hsbuild_seed_value)).setText(seed);
        ((EditText) screen.findViewById(R.id.hsbuild_counter_value)).setText(counter);
        // The fields are filled first and the tag delivered next, so the menu click sees both.
        if (presented) {
            controller.newIntent(TestSupport.card(CARD_ID));
        }
        shadowOf(screen).clickMenuItem(R.id.hsbuild_action_done);
        return screen;
    }

    @Test
    public void builtCardGivesHotpCodesOnTheCardScreen() {
        HSBuildActivity builder = build(SEED_HEX, "4", true);
        String[] alert = TestSupport.alert(builder);
        assertEquals(builder.getString(R.string.alert_build_succeed), alert[1]);
        assertEquals("", ((EditText) builder.findViewById(R.id.hsbuild_seed_value)).getText().toString());
        assertEquals("", ((EditText) builder.findViewById(R.id.hsbuild_counter_value)).getText().toString());

        HSCardActivity reader = cardScreen(true);
        // Counter 4 with the RFC 4226 secret gives that RFC's codes for counts 4 and 5, 338314
        // then 254676, so each read uses the counter and moves it on by one.
        assertEquals("338314", read(reader, R.id.hscard_otp_button)[1]);
        assertEquals("254676", read(reader, R.id.hscard_otp_button)[1]);
    }

    @Test
    public void serialIsReadAndCopiedByTappingIt() {
        HSCardActivity reader = cardScreen(true);
        reader.findViewById(R.id.hscard_serial_button).performClick();
        AlertDialog dialog = (AlertDialog) TestSupport.alertFragment(reader).getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // CARD_ID's bytes 04 A1 2B 3C show as the serial "04A12B3C".
        assertEquals("04A12B3C", message.getText().toString());

        message.performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("04A12B3C", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(reader.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
        // Closes the serial alert before the next part shows another under the same tag.
        TestSupport.alert(reader);

        // An alert made before this one starts does not change whether this one copies.
        HSAlertDialog serial = HSAlertDialog.newInstance("Serial", "04A12B3C", true);
        // Made but never shown; its creation falls between serial's creation and its show.
        HSAlertDialog.newInstance("OTP", "338314", false);
        serial.show(reader.getFragmentManager(), HSAlertDialog.ALERT_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) serial.getDialog().findViewById(android.R.id.message)).isTextSelectable());
    }

    @Test
    public void tokenInfoAfterA2faBurnShowsTotpWithClock() {
        ActivityController<HS2FAActivity> twoFactor = Robolectric.buildActivity(HS2FAActivity.class).setup();
        TwoFactorTest.burnTypedKey(twoFactor, TwoFactorTest.SECRET);
        TestSupport.alert(twoFactor.get());

        String info = read(cardScreen(true), R.id.hscard_info_button)[1];
        // After a burn on the 2FA screen, the info text is expected to report TOTP, a built-in
        // clock and a 30-second interval.
        assertTrue(info, info.contains("Algorithm:TOTP,isBuildinRTC:true,otpInterval:30"));
    }

    @Test
    public void readsAndBurnsWithoutCardShowTheFailure() {
        // The expected message comes from HSErrorHandler itself, so the test follows its wording.
        String noCard = HSErrorHandler.decode("0x10050001");
        HSCardActivity reader = cardScreen(false);
        String[] alert = read(reader, R.id.hscard_otp_button);
        assertEquals(reader.getString(R.string.alert_fail), alert[0]);
        assertEquals(noCard, alert[1]);
        assertEquals(noCard, read(reader, R.id.hscard_info_button)[1]);

        HSBuildActivity builder = build(SEED_HEX, "0", false);
        assertEquals(noCard, TestSupport.alert(builder)[1]);
        // A failed burn leaves the seed in place.
        assertEquals(SEED_HEX, ((EditText) builder.findViewById(R.id.hsbuild_seed_value)).getText().toString());
    }

    private static void assertRefused(String seed, int error) {
        HSBuildActivity builder = build(seed, "0", true);
        assertEquals(builder.getString(error), ((EditText) builder.findViewById(R.id.hsbuild_seed_value)).getError().toString());
        // No "hs_progress" fragment after idling shows burnSeed was never called, since the dialog
        // is shown only from its onUiChange.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(builder.getFragmentManager().findFragmentByTag("hs_progress"));
    }

    @Test
    public void seedsThatAreNotHexOrTooShortAreNotBurned() {
        // Swapping '9' for 'g' keeps all 40 digits, so only the character rule can refuse it.
        assertRefused(SEED_HEX.replace('9', 'g'), R.string.key_illegal_char);
        // 18 hex digits make 9 bytes, one short of the 10 the screen needs.
        assertRefused("313233343536373839", R.string.key_too_short);
    }
}
