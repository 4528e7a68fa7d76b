/*
 * Reads a card on demand: each of three buttons starts one ApiNfcardOTP read, for the serial
 * number, token info or current code. showOnResult builds the listener that shows HSProgressDialog
 * while the read runs, then an HSAlertDialog with the value or the HSErrorHandler message. Token
 * info arrives as an FTCardOTPInfo, so its listener is adapted onto a string listener. A card
 * reaches the screen only through onNewIntent; without one, reads fail with the no-card code.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import zenlevex.nfcard.otp.api.ApiAsyncTaskListener;
import zenlevex.nfcard.otp.api.ApiNfcardOTP;
import zenlevex.nfcard.otp.api.FTCardOTPInfo;

/**
 * Screen that reads a card: its serial number, its token info and its current code.
 */
public class HSCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ApiNfcardOTP hsNFCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hscard);

        hsNFCard = ApiNfcardOTP.getInstance(this);
        findViewById(R.id.hscard_serial_button).setOnClickListener(this);
        findViewById(R.id.hscard_info_button).setOnClickListener(this);
        findViewById(R.id.hscard_otp_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hscard_serial_button:
                // Selectable, so tapping the serial copies it to the clipboard.
                hsNFCard.readTokenSN(showOnResult(R.string.hscard_serial, true));
                break;
            case R.id.hscard_info_button:
                // Built before the read so the wrapper below shares its progress dialog and title.
                final ApiAsyncTaskListener<String> shown = showOnResult(R.string.hscard_info, false);
                hsNFCard.readTokenInfo(new ApiAsyncTaskListener<FTCardOTPInfo>() {

                    @Override
                    public void onUiChange() {
                        shown.onUiChange();
                    }

                    @Override
                    public void onResult(int resultNo, FTCardOTPInfo info) {
                        // On failure the info object carries the code text that
                        // HSErrorHandler.decode expects. On success its toString is shown, which
                        // holds text such as "Algorithm:TOTP,isBuildinRTC:true,otpInterval:30".
                        shown.onResult(resultNo, resultNo != 0 ? info.getErrorCode() : info.toString());
                    }
                });
                break;
            case R.id.hscard_otp_button:
                hsNFCard.readTokenOTP(showOnResult(R.string.hscard_otp, false));
                break;
        }
    }

    /**
     * Shows the progress dialog while the card call runs, then the value under title, or the
     * decoded error.
     */
    private ApiAsyncTaskListener<String> showOnResult(final int title, final boolean isSelectable) {
        // One dialog per listener, so each read shows and dismisses its own.
        final HSProgressDialog progressDialog = new HSProgressDialog();
        return new ApiAsyncTaskListener<String>() {

            @Override
            public void onUiChange() {
                progressDialog.show(getFragmentManager(), "hs_progress");
            }

            @Override
            public void onResult(int resultNo, String resultValue) {
                progressDialog.dismiss();
                // Failures always show under the fail title and are never selectable, whatever
                // isSelectable says.
                if (resultNo != 0) {
                    showResult(R.string.alert_fail, HSErrorHandler.decode(resultValue), false);
                } else {
                    showResult(title, resultValue, isSelectable);
                }
            }
        };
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
        // The card layer keeps the delivered tag for the reads that follow.
        hsNFCard.setCardTag(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hsNFCard.onDestroy();
    }

    private void showResult(int title, String result, boolean isSelectable) {
        HSAlertDialog
                .newInstance(getString(title), result, isSelectable)
                .show(getFragmentManager(), HSAlertDialog.ALERT_ID);
    }
}
