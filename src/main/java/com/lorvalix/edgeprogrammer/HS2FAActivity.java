/*
 * A screen that takes a TOTP secret, typed in or read from a scanned otpauth QR code, and writes
 * it to an NFC card. A scan result comes back through onActivityResult, passes the scheme check in
 * interpretScanResult and then the authority, path and secret checks in parseSecret, which fills
 * the label and key fields. Every key edit is checked quietly through afterTextChanged. The done
 * action checks the key fully, turns it from Base32 into 20-byte padded hex, and sends it with the
 * time field's text to burnSeedAndBurnTime. The listener of that call shows progress, then an
 * alert, and clears the fields on success. Lifecycle callbacks are forwarded to the shared card
 * API object.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import zenlevex.nfcard.otp.api.ApiAsyncTaskListener;
import zenlevex.nfcard.otp.api.ApiNfcardOTP;
import zenlevex.nfcard.otp.util.UtilStr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class HS2FAActivity extends AppCompatActivity implements TextWatcher {

    private static final String OTP_SCHEME = "otpauth";
    private static final String SECRET_PARAM = "secret";
    private static final String TOTP_HOST = "totp";
    /**
     * The shortest key accepted, in decoded bytes; with standard Base32, 16 characters (80 bits)
     * decode to exactly 10 bytes.
     */
    private static final int MIN_KEY_BYTES = 10;

    /**
     * Sent with INTERVAL_30 as fixed arguments of every burnSeedAndBurnTime call.
     */
    private static final byte CARD_DIGIT = 6;
    private static final byte INTERVAL_30 = 30;
    /**
     * Compared, ignoring case, with the second character of the input in isLegalCardPeriod.
     */
    private static final String OTP_TYPE_30 = "8";

    /**
     * Obtained once in onCreate and shared by the burn action and the lifecycle callbacks below.
     */
    private ApiNfcardOTP hsNFCard;

    private EditText mLabel;
    private EditText mTime;
    private EditText mKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs2fa);

        hsNFCard = ApiNfcardOTP.getInstance(this);
        mLabel = findViewById(R.id.hs2fa_label_value);

        Date date = new Date();
        System.out.println(date);
        // The time field starts with the current device time in yyyy-MM-dd HH:mm:ss form; its
        // trimmed text is what gets burned, so a user edit changes the timestamp sent.
        String currentTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        mTime = findViewById(R.id.hs2fa_time_value);
        mTime.setText(currentTime);

        mKey = findViewById(R.id.hs2fa_key_value);
        // Every edit of the key field runs afterTextChanged, which checks the key while it is
        // typed.
        mKey.addTextChangedListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hs2fa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.hs2fa_action_done:
                final HSProgressDialog progressDialog = new HSProgressDialog();
                // Passing true also reports a key that is too short; nothing is burned unless the
                // key decodes to at least MIN_KEY_BYTES bytes.
                if (validateKeyAndUpdateStatus(true)) {

                    String keyStr = getEnteredKey();

                    // Gives upper-case hex padded on the right with '0' to 40 digits; the null
                    // result on a decode failure is ruled out by the check above.
                    String key = convertBase32ToHex(keyStr);

                    byte[] seedBytes = UtilStr.hexStringToBytes(key.trim());
                    String timeStamp = mTime.getText().toString().trim();

                    // The burn runs asynchronously: onUiChange shows the progress dialog, and
                    // onResult dismisses it and reports the outcome.
                    hsNFCard.burnSeedAndBurnTime(seedBytes,timeStamp,CARD_DIGIT, INTERVAL_30,null,new ApiAsyncTaskListener<String>(){

                        @Override
                        public void onUiChange() { // burn time result
                            progressDialog.show(getFragmentManager(), "hs_progress");
                        }

                        @Override
                        public void onResult(int resultNo, String resultValue) {
                            progressDialog.dismiss();
                            String result;
                            int title;

                            // A non-zero result number means failure, and resultValue is then
                            // turned into readable text by HSErrorHandler.decode.
                            if (resultNo != 0) {
                                title = R.string.alert_fail;
                                result =  HSErrorHandler.decode(resultValue);
                            } else {
                                title = R.string.alert_success;
                                result = HS2FAActivity.this.getString(R.string.alert_build_succeed);
                                // On success both fields are emptied, so the next burn starts from
                                // a blank key.
                                mLabel.setText("");
                                mKey.setText("");
                            }

                            showResult(title, result);
                        }
                    });

                }
                // Returns true even when validation fails; the reason is already shown as an error
                // on the key field.
                return true;


            case R.id.hs2fa_action_scan:
                // Starts the ZXing scanner limited to QR codes; the result arrives in
                // onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns without any message when no data came back.
        if (intent == null) {
            return;
        }
        // parseActivityResult returns null for request codes that are not the scanner's, so
        // results of other activities are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                interpretScanResult(Uri.parse(contents));
            } else {
                // A scan that returned no contents is reported as an invalid QR code.
                interpretScanResult(null);
            }
        }
    }

    private void interpretScanResult(Uri uri) {
        if (uri == null) {
            showErrorDialog(R.string.alert_qr_invalid);
            return;
        }

        // The scheme is compared case-sensitively here, so an upper-case OTPAUTH is rejected
        // before parseSecret lower-cases it.
        if (!OTP_SCHEME.equals(uri.getScheme()) || uri.getAuthority() == null) {
            showErrorDialog(R.string.alert_qr_invalid);
        } else {
            parseSecret(uri);
        }
    }


    /**
     * Parses a secret value from a URI. The format will be:
     * <p/>
     * otpauth://totp/user@example.com?secret=FFF...F
     *
     * @param uri The URI containing the secret key
     */
    private void parseSecret(Uri uri) {
        /*
         * Example: uri = otpauth://totp/user@example.com?secret=FFFFFFFF
         * Its structure will be:
         *   scheme: otpauth
         *   authority: totp
         *   path: /user@example.com
         *   query: secret=FFFFFFFF
         */
        String scheme = uri.getScheme().toLowerCase();
        String path = uri.getPath();
        String authority = uri.getAuthority();

        if (!OTP_SCHEME.equals(scheme)) {
            Log.e(getString(R.string.app_name), "HS_2FA_ACTIVITY: Invalid or missing scheme in uri");
            showErrorDialog(R.string.alert_qr_invalid);

        } else if (!TOTP_HOST.equals(authority)) {
            // Any authority other than exactly totp gets the not-TOTP message rather than the
            // generic invalid one.
            Log.e(getString(R.string.app_name), "HS_2FA_ACTIVITY: Invalid or missing authority in uri");
            showErrorDialog(R.string.alert_not_totp);

        } else {
            String userInPath = validateAndGetUserInPath(path);
            if (userInPath == null) {
                Log.e(getString(R.string.app_name), "HS_2FA_ACTIVITY: Missing user ID in uri");
                showErrorDialog(R.string.alert_qr_invalid);
                return;
            }

            // A missing parameter gives null and an empty one gives ""; both are rejected.
            String value = uri.getQueryParameter(SECRET_PARAM);
            if (value != null && value.length() != 0) {
                // Setting the key text fires afterTextChanged, so a scanned secret is checked at
                // once, just like a typed one.
                passValueToTextFields(userInPath, value);
            } else {

                Log.e(getString(R.string.app_name), "HS_2FA_ACTIVITY: Secret key not found in uri");
                showErrorDialog(R.string.alert_uri_invalid);
            }
        }
    }


    private void passValueToTextFields(String label, String key) {

        // Looks up the same view ids again; these are the views held by mLabel and mKey.
        EditText textLabel = findViewById(R.id.hs2fa_label_value);
        textLabel.setText(label);

        EditText textKey = findViewById(R.id.hs2fa_key_value);
        textKey.setText(key);

    }

    /**
     * Validates that the given URI path contains a valid user, and
     * returns the user.
     *
     * @param path The path of the URI
     * @return the user from the path parameter, or null if not valid
     */
    private String validateAndGetUserInPath(String path) {
        // A null path or one without a leading slash has no user.
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        // Only the first slash is removed, then spaces are trimmed; for example "/ bob " gives
        // "bob", and "/" alone gives null.
        String userName = path.substring(1).trim();
        if (userName.length() == 0) {
            return null;
        }
        return userName;
    }


    /**
     * Returns the entered secret key with digit zero ('0') and digit one ('1')
     * substituted with upper case letters 'O' and 'I', respectively.
     * Secret keys are based on base32 that does not include numeral digits 0 or 1,
     * to avoid confusion with (lower-case) letters.
     */
    private String getEnteredKey() {

        // For example "AB10" becomes "ABIO"; validation and conversion both read the key through
        // this method.
        return mKey.getText().toString( ).replace('1', 'I').replace('0', 'O');
    }

    /**
     * Returns true only when the key decodes and has at least MIN_KEY_BYTES bytes; inputFinished
     * decides whether a short key shows an error or just clears it.
     */
    private boolean validateKeyAndUpdateStatus(boolean inputFinished) {

        // Validate unless the only "error" is that the key is too short and we're
        // not finished inputing it yet
        String input = getEnteredKey();
        int inputLength;
        try {
            byte[] decoded = Base32String.decode(input);
            inputLength = decoded.length;
            if (inputLength < MIN_KEY_BYTES) {
                // While typing, a short key shows no error; on done it shows key_too_short.
                mKey.setError(inputFinished ? getString(R.string.key_too_short) : null);
                return false;
            } else {
                mKey.setError(null);
                return true;
            }
        } catch (Base32String.DecodingException e) {
            // Illegal characters are flagged both while typing and on done.
            mKey.setError(getString(R.string.key_illegal_char));

            return false;
        }
    }


    /**
     * Decodes Base32, writes the bytes as lower-case hex with commons-codec, then upper-cases and
     * pads them in generalizedKeyHex; returns null if decoding fails.
     */
    private String convertBase32ToHex(String secretBase32) {
        try {
            byte[] decoded = Base32String.decode(secretBase32);

            String secretHEX = String.valueOf(Hex.encodeHex(decoded));

            return generalizedKeyHex(secretHEX);

        } catch (Base32String.DecodingException e) {
            Log.e("DecoderException: ", e.getMessage());
            return null;
        }
    }


    /**
     * Zero extend the secret key so that it becomes 20 bytes long.
     * @param secretHex The secret key in hex.
     * @return the zero extended version of the secret key.
     */
    private String generalizedKeyHex(String secretHex) {
        // Locale.US keeps the upper-casing of hex letters the same on any device locale.
        String seckeyStr = secretHex.toUpperCase( Locale.US);
        int keyLen = seckeyStr.length();
        int lenOfPadding = 20;

        StringBuilder newSecKeyStr = new StringBuilder();
        // Appends one '0' for each position from keyLen+1 to 40, so padding goes on the right; for
        // example 20 hex digits (10 bytes) get 20 zeros to make 40. A key of 40 or more digits
        // gets none.
        for (int i = keyLen + 1; i <= lenOfPadding * 2; i++) {
            newSecKeyStr.append('0');
        }
        seckeyStr += newSecKeyStr.toString();
        return seckeyStr;
    }

    /**
     * Returns true only for a non-null input whose second character matches OTP_TYPE_30.
     */
    private boolean isLegalCardPeriod(String input) {
        if (input != null) {
            String secondChar = Character.toString(input.charAt(1));
            if (secondChar.equalsIgnoreCase(OTP_TYPE_30)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes false so that a key which is only partly typed is not flagged as too short.
        validateKeyAndUpdateStatus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and destroy are each passed on to the card API right after the matching
        // super call.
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
        // Each new intent delivered to this activity is handed to setCardTag.
        hsNFCard.setCardTag(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A state of -1 or 0 shows its own toast and any other value shows nothing; this runs on
        // every focus change, whether focus is gained or lost.
        int nfcCode = hsNFCard.getNfcState();
        if (nfcCode == -1) {
            Toast.makeText(this, getString(R.string.nfc_not_found), Toast.LENGTH_SHORT).show();
        } else if (nfcCode == 0) {
            Toast.makeText(this, getString(R.string.nfc_not_enabled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hsNFCard.onDestroy();
    }

    /**
     * Both dialog helpers use the same fragment tag and text that cannot be selected.
     */
    private void showErrorDialog(int id) {
        HSAlertDialog
                .newInstance(getString(R.string.alert_error), getString(id), false)
                .show(getFragmentManager(), HSAlertDialog.ALERT_ID);
    }

    private void showResult( int title, String result) {
        HSAlertDialog
                .newInstance(getString(title), result, false)
                .show(getFragmentManager(), HSAlertDialog.ALERT_ID);
    }


}
