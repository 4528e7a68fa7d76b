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
    private byte time_window;
    private String beginTime;
    private byte[] seed;
    private ApiAsyncTaskListener<String> listener;


    public BurnSeedAndTimeTask(ApiNfcardOTP owner, @NonNull byte[] seed, @NonNull String dateTime, @NonNull byte digit, @NonNull byte time_window, @Nullable String beginTime, ApiAsyncTaskListener<String> l) {
        super();
        this.owner = owner;
        this.seed = seed;
        this.dateTime = dateTime;
        this.digit = digit;
        this.time_window = time_window;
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
        this.deliverResult(integer);
    }

    /**
     * Converts dateTime, read in the device's default time zone, into a 4-byte window counter and
     * a seconds remainder for the card.
     */
    protected Integer burn(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        try {
            d1 = sdf.parse(this.dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable dates, windows other than 30 or 60, and counters over 4 bytes all return
        // 268763152, shown as "0x10050010".
        if ( d1 == null) return 268763152;
        if(this.time_window != 30 && this.time_window != 60){
            return 268763152;
        }
        // Split the time into whole windows and the seconds left over
        long ts = d1.getTime()/1000;
        // For example, ts 1,000,000,000 with a 30 s window gives counter 33,333,333 (0x1FCA055)
        // and remainder 10.
        long ti = ts/this.time_window;
        long g = ts%this.time_window;
        int a= (int) ti;
        String s = Integer.toHexString(a);
        byte[] t_cnt = UtilStr.hexStringToBytes(s);
        if(t_cnt.length > 4) return 268763152 ;
        byte[] u_cnt = new byte[4];
        if(t_cnt.length!=0){
            // Right-aligns the counter so the unused leading bytes stay zero.
            System.arraycopy(t_cnt, 0, u_cnt, 4 - t_cnt.length, t_cnt.length );
        }
        if(u_cnt.length!=4) return 268763152 ;
        byte g1 = 0x00;
        // The remainder is below time_window, so it is at most 59 and fits in one byte; zero is
        // sent as 0x00.
        if (g != 0) {
            int b= (int) g;
            String t_g1 = Integer.toHexString(b);
            byte[] u = UtilStr.hexStringToBytes(t_g1);
            g1 = u[0];
        }
        return owner.apiImplNfcardOTP.burnSeedAndTime(this.seed, u_cnt, g1, this.digit, this.time_window, this.beginTime);
    }

    protected void deliverResult(Integer errorCode){
        if (errorCode != 0) {
            String ecStr = String.format("0x%x", errorCode);
            this.listener.onResult(errorCode, ecStr);
        } else {
            this.listener.onResult(0, "");
        }
    }
}
