/*
 * Connects an activity's NFC tag discovery to a card implementation object and runs every card
 * operation as a background task. The host activity calls onResume and onPause so tag intents are
 * routed to it while it is in front, then passes each new intent to setCardTag, which hands the
 * tag's IsoDep to the implementation. Each read or burn method starts a task that calls the
 * implementation through its owner, so the tasks act on whichever tag was set most recently. The
 * implementation, the context and the last instance are static and shared.
 */
package zenlevex.nfcard.otp.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import proguard.ftsafe.impl.NfcardOtpImpl;

public class ApiNfcardOTP {
    /**
     * Static and shared; each constructor replaces it, and the tasks reach it through their owner.
     */
    static NfcardOtpImpl apiImplNfcardOTP = null ;//API implementation

    private PendingIntent pendingIntent ;
    private NfcAdapter nfcAdapter ;
    private static IntentFilter[] TAGFILTERS;
    private static String[][] TECHLISTS;

    private Activity apiActivity ;
    private static Context apiContext ;
    private static ApiNfcardOTP mApiNfcardOTP=null;
    private IsoDep apiIsodep = null ;

    private ApiNfcardOTP(@NonNull Activity activity){//构造函数
        apiContext = activity ;
        apiActivity = activity ;
        nfcAdapter = NfcAdapter.getDefaultAdapter(apiActivity);
        // The intent relaunches the same activity class with SINGLE_TOP, so a discovered tag
        // arrives at the running instance as a new intent instead of starting a second activity.
        pendingIntent = PendingIntent.getActivity(apiActivity, 0,
                new Intent(apiActivity, apiActivity.getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        apiImplNfcardOTP = new NfcardOtpImpl(apiContext);//调用原始API的实例化
    }


    /**
     * Builds a new instance on every call, replacing the stored one rather than reusing it.
     */
    public static synchronized ApiNfcardOTP getInstance(@NonNull Activity activity){
        mApiNfcardOTP = new ApiNfcardOTP(activity);
        return mApiNfcardOTP;
    }

    /**
     *
     * @param dateTime String format: yyyy-MM-dd HH:mm:ss
     */
    public void burnSeedAndBurnTime(@NonNull byte[] seed, @NonNull String dateTime, @NonNull byte digit, @NonNull byte timeWindow, @Nullable String beginTime, @NonNull ApiAsyncTaskListener<String> listener){
        new BurnSeedAndTimeTask(this, seed, dateTime, digit, timeWindow, beginTime, listener).execute();
    }

    public void burnSeed(@NonNull byte[] seed, @NonNull byte length, @NonNull byte step, @NonNull String counter, @NonNull ApiAsyncTaskListener<String> listener){
        new BurnSeedTask(this, seed, length, step, counter, listener).execute();
    }

    public int getNfcState(){
        if (nfcAdapter == null) {
            return -1 ;//Device Not Support NFC
        }
        if (nfcAdapter.isEnabled()){
            return 1 ;//NFC is ON
        }else {
            return 0 ;//NFC is OFF
        }
    }
    public String getSdkVersion(){
        return apiImplNfcardOTP.getSdkVersion() ;
    }

    static {
        try {
            // Each inner array is one alternative, so a tag matches if it supports IsoDep or NfcA.
            TECHLISTS = new String[][]{
                    new String[]{IsoDep.class.getName()},
                    new String[]{NfcA.class.getName()},

            };

            // The catch-all MIME type can make this constructor throw, which is why the block is
            // wrapped in a try.
            TAGFILTERS = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static context and stored instance; the static implementation object stays set.
     */
    public void onDestroy(){
        mApiNfcardOTP = null ;
        apiContext = null ;
    }

    public void onPause(){
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(apiActivity);
        }
    }

    /**
     * Foreground dispatch may only be active while the activity is resumed, so this pairs with
     * onPause.
     */
    public void onResume(){
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(apiActivity, pendingIntent, TAGFILTERS,
                    TECHLISTS);
        }
    }

    public void readTokenInfo(@NonNull ApiAsyncTaskListener<FTCardOTPInfo> listener){
        new ReadTokenInfoTask(this, listener).execute();
    }

    public void readTokenOTP(@NonNull ApiAsyncTaskListener<String> listener){
        new ReadTokenOtpTask(this, listener).execute();
    }

    public void readTokenSN(@NonNull ApiAsyncTaskListener<String> listener){
        new ReadTokenSnTask(this, listener).execute();
    }

    /**
     * Intents without a tag are ignored and the earlier IsoDep stays in use; IsoDep.get returns
     * null for tags that lack that technology, and that null is still handed on.
     */
    public void setCardTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            apiIsodep = IsoDep.get(tag);
            apiImplNfcardOTP.setIsoDep(apiIsodep);
        }
    }

}
