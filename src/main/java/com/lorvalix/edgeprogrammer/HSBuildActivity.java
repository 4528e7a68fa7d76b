/*
 * Programs a card with a seed typed as hex and a starting counter. onOptionsItemSelected checks
 * the seed, then calls ApiNfcardOTP.burnSeed. Its listener shows HSProgressDialog until the card
 * answers, then an HSAlertDialog with success or the HSErrorHandler message. The card reaches the
 * screen as an intent in onNewIntent, which hands it over with setCardTag, and the other lifecycle
 * callbacks forward to the same object.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import zenlevex.nfcard.otp.api.ApiAsyncTaskListener;
import zenlevex.nfcard.otp.api.ApiNfcardOTP;
import zenlevex.nfcard.otp.util.UtilStr;

/**
 * Screen that programs a card by hand: a seed typed in hex and a starting counter are burned onto
 * a card without a clock through ApiNfcardOTP.burnSeed.
 */
public class HSBuildActivity extends AppCompatActivity {

    /**
     * Twenty hex digits is the shortest seed that passes.
     */
    private static final int MIN_SEED_BYTES = 10;

    private static final byte CARD_DIGIT = 6;
    private static final byte CARD_STEP = 1;

    private ApiNfcardOTP hsNFCard;

    private EditText mSeed;
    private EditText mCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsbuild);

        hsNFCard = ApiNfcardOTP.getInstance(this);
        mSeed = findViewById(R.id.hsbuild_seed_value);
        mCounter = findViewById(R.id.hsbuild_counter_value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hsbuild, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.hsbuild_action_done) {
            return super.onOptionsItemSelected(item);
        }
        // The regex runs before hexStringToBytes because Integer.parseInt with radix 16 would
        // throw on a character such as "g". An empty field passes it, then fails the length check
        // with zero bytes.
        String seedStr = mSeed.getText().toString().trim();
        if (!seedStr.matches("[0-9a-fA-F]*")) {
            mSeed.setError(getString(R.string.key_illegal_char));
            return true;
        }
        byte[] seedBytes = UtilStr.hexStringToBytes(seedStr);
        // An odd digit count gains a leading 0, so 19 digits make 10 bytes and pass, while 18
        // digits make 9 and are refused.
        if (seedBytes.length < MIN_SEED_BYTES) {
            mSeed.setError(getString(R.string.key_too_short));
            return true;
        }
        // Clears an error left by an earlier refused attempt.
        mSeed.setError(null);

        final HSProgressDialog progressDialog = new HSProgressDialog();
        // The counter text goes to the card layer unchecked.
        String counter = mCounter.getText().toString().trim();
        hsNFCard.burnSeed(seedBytes, CARD_DIGIT, CARD_STEP, counter, new ApiAsyncTaskListener<String>() {

            @Override
            public void onUiChange() {
                progressDialog.show(getFragmentManager(), "hs_progress");
            }

            @Override
            public void onResult(int resultNo, String resultValue) {
                progressDialog.dismiss();
                if (resultNo != 0) {
                    showResult(R.string.alert_fail, HSErrorHandler.decode(resultValue));
                } else {
                    showResult(R.string.alert_success, getString(R.string.alert_build_succeed));
                    // Fields are emptied only on success, so a failed burn can be retried without
                    // retyping.
                    mSeed.setText("");
                    mCounter.setText("");
                }
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hsNFCard.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hsNFCard.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hsNFCard.setCardTag(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hsNFCard.onDestroy();
    }

    private void showResult(int title, String result) {
        HSAlertDialog
                .newInstance(getString(title), result, false)
                .show(getFragmentManager(), HSAlertDialog.ALERT_ID);
    }
}
