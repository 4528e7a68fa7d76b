/*
 * Shows an About screen whose version line joins the fixed app version with the SDK version
 * reported by the card API, plus a button that opens HSLegalActivity.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zenlevex.nfcard.otp.api.ApiNfcardOTP;

public class HSAboutActivity extends AppCompatActivity {

    private static String appVersion = "1.0.0";
    private TextView aboutVersion;
    private ApiNfcardOTP mApiNfcardOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsabout);

        mApiNfcardOTP = ApiNfcardOTP.getInstance(this);
        aboutVersion = findViewById(R.id.about_version);

        // For example this gives "version 1.0.0 sdk " followed by the text from getSdkVersion.
        aboutVersion.setText("version" +" "+ appVersion +" "+ "sdk" +" "+ mApiNfcardOTP.getSdkVersion());

        Button btnLegalInfo = findViewById(R.id.about_legal_info);
        btnLegalInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new HSLegalActivity on top of this screen.
                Intent intent = new Intent(HSAboutActivity.this, HSLegalActivity.class);
                startActivity(intent);
            }
        });

    }

}
