package com.lorvalix.edgeprogrammer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import zenlevex.nfcard.otp.api.ApiAsyncTaskListener;

/** Cards, NFC intents and waits for the card tasks, shared by the tests. */
class TestSupport {

    static final byte[] CARD_ID = {0x04, (byte) 0xA1, 0x2B, 0x3C};

    static void enableNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** A card as foreground dispatch delivers it: an intent carrying an ISO-DEP tag. */
    static Intent card(byte[] id) {
        Tag tag = Tag.createMockTag(id, new int[]{3 /* ISO_DEP */}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The time field's text for a moment given in seconds since 1970. */
    static String localTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** Runs the main looper until done holds: the card tasks work on a background thread. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen's HSAlertDialog and returns it, still shown. */
    static DialogFragment alertFragment(Activity activity) {
        await(() -> activity.getFragmentManager().findFragmentByTag(HSAlertDialog.ALERT_ID) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(HSAlertDialog.ALERT_ID);
    }

    /** Waits for the screen's HSAlertDialog and returns its title and message, then closes it. */
    static String[] alert(Activity activity) {
        DialogFragment fragment = alertFragment(activity);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        String[] shown = {shadowOf(dialog).getTitle().toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()};
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Records what a card task reports. */
    static class Outcome<T> implements ApiAsyncTaskListener<T> {
        boolean uiChanged;
        Integer resultNo;
        T value;

        @Override
        public void onUiChange() {
            uiChanged = true;
        }

        @Override
        public void onResult(int resultNo, T resultValue) {
            this.resultNo = resultNo;
            this.value = resultValue;
        }

        Outcome<T> await() {
            TestSupport.await(() -> resultNo != null);
            return this;
        }
    }
}
