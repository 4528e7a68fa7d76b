/*
 * Turns a date string into a time-window counter and leftover seconds and burns them with a seed
 * through the card implementation, off the UI thread. The listener's onUiChange runs before the
 * work and onResult after it, both on the UI thread. Bad input is refused with error code
 * 0x10050010 before the card is touched.
 */
package zenlevex.nfcard.otp.api;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenlevex.nfcard.otp.util.UtilStr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class BurnSeedAndTimeTask extends AsyncTask<Void, Void, Integer> {
    final ApiNfcardOTP owner;
    private String dateTime;
    private byte digit;
    private byte timeWindow;
    private String beginTime;
    private byte[] seed;
    private ApiAsyncTaskListener<String> listener;


    public BurnSeedAndTimeTask(ApiNfcardOTP owner, @NonNull byte[] seed, @NonNull String dateTime, @NonNull byte digit, @NonNull byte timeWindow, @Nullable String beginTime, ApiAsyncTaskListener<String> l) {
        super();
        this.owner = owner;
        this.seed = seed;
        this.dateTime = dateTime;
        this.digit = digit;
        this.timeWindow = timeWindow;
        this.beginTime = beginTime;
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.burn();
    }

    @Override
    protected void onPreExecute() {
        listener.onUiChange();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread with the value burn returned in the background.
        this.deliverResult(integer);
    }

    protected Integer burn(){
        // Uses the device's default time zone, so the same string gives different seconds on
        // devices set to different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // A parse failure only prints the trace; date stays null and is handled next.
            date = sdf.parse(this.dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable dates, windows other than 30 or 60, and counters over 4 bytes all return
        // 0x10050010.
        if ( date == null) return 0x10050010;
        if(this.timeWindow != 30 && this.timeWindow != 60){
            return 0x10050010;
        }
        // Split the time into whole windows and the seconds left over
        long seconds = date.getTime()/1000;
        // For example, 1,000,000,000 seconds with a 30 s window gives counter 33,333,333
        // (0x1FCA055) and remainder 10.
        long windowCount = seconds/this.timeWindow;
        long remainder = seconds%this.timeWindow;
        byte[] counterBytes = UtilStr.hexStringToBytes(Integer.toHexString((int) windowCount));
        if(counterBytes.length > 4) return 0x10050010 ;
        // Right-aligns the counter bytes into a four-byte big-endian array, so three bytes are
        // copied to offsets 1 to 3 and byte 0 stays zero.
        byte[] counter = new byte[4];
        if(counterBytes.length!=0){
            System.arraycopy(counterBytes, 0, counter, 4 - counterBytes.length, counterBytes.length );
        }
        if(counter.length!=4) return 0x10050010 ;
        byte remainderByte = 0x00;
        // The remainder is below timeWindow, so it is at most 59 and fits in one byte; zero is
        // sent as 0x00.
        if (remainder != 0) {
            remainderByte = UtilStr.hexStringToBytes(Integer.toHexString((int) remainder))[0];
        }
        // Passes the seed, digit count, window and optional begin time through unchanged.
        return owner.apiImplNfcardOTP.burnSeedAndTime(this.seed, counter, remainderByte, this.digit, this.timeWindow, this.beginTime);
    }

    /**
     * A nonzero code is also sent as lowercase hex text, for example 0x10050010 as "0x10050010";
     * success sends 0 with an empty string.
     */
    protected void deliverResult(Integer errorCode){
        if (errorCode != 0) {
            String ecStr = String.format("0x%x", errorCode);
            this.listener.onResult(errorCode, ecStr);
        } else {
            this.listener.onResult(0, "");
        }
    }
}
