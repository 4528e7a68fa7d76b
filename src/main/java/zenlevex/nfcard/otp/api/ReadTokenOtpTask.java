/*
 * Reads a one-time password from the token on a background thread and delivers it on the UI thread
 * as text. It calls onUiChange before the work starts.
 */
package zenlevex.nfcard.otp.api;

import android.os.AsyncTask;

import zenlevex.nfcard.otp.util.UtilStr;

class ReadTokenOtpTask extends AsyncTask<Void, Void, Integer> {
    final ApiNfcardOTP owner;
    private byte[] otp = new byte[20];
    /**
     * Single-element array used as an out parameter through which the implementation reports how
     * many bytes it wrote.
     */
    private int[] outLen = new int[1];
    private ApiAsyncTaskListener<String> listener;

    public ReadTokenOtpTask(ApiNfcardOTP owner, ApiAsyncTaskListener<String> l) {
        super();
        this.owner = owner ;
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.readOtp();
    }

    @Override
    protected void onPreExecute() {
        listener.onUiChange();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        this.deliverResult(integer);
    }

    protected Integer readOtp(){
        return owner.apiImplNfcardOTP.readTokenOtp(this.otp, this.outLen);
    }

    /**
     * A nonzero code is sent as lowercase hex text; on success only the first outLen[0] bytes of
     * the buffer are converted to the returned string.
     */
    protected void deliverResult(Integer errorCode){
        if (errorCode != 0) {
            String ecStr = String.format("0x%x", errorCode);
            this.listener.onResult(errorCode, ecStr);
        } else {
            byte[] token = new byte[this.outLen[0]];
            System.arraycopy(otp, 0, token, 0, this.outLen[0]);
            String tokenStr = UtilStr.toString(token);
            this.listener.onResult(0, tokenStr);
        }
    }
}
