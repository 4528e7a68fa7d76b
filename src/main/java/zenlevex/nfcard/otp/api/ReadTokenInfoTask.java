/*
 * Reads a token's info block on a background thread and delivers it on the UI thread, decoded into
 * an info object. It calls onUiChange before the work starts.
 */
package zenlevex.nfcard.otp.api;

import android.os.AsyncTask;

class ReadTokenInfoTask extends AsyncTask<Void, Void, Integer> {
    final ApiNfcardOTP owner;
    /**
     * Eight bytes matches the minimum the info decoder needs; the implementation fills it in the
     * background and it is decoded after.
     */
    private byte[] internalData = new byte[8];
    private ApiAsyncTaskListener<FTCardOTPInfo> listener;

    public ReadTokenInfoTask(ApiNfcardOTP owner, ApiAsyncTaskListener<FTCardOTPInfo> l) {
        super();
        this.owner = owner ;
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.readInfo();
    }

    @Override
    protected void onPreExecute() {
        listener.onUiChange();
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        this.deliverResult(errorCode);
    }

    protected Integer readInfo(){
        return owner.apiImplNfcardOTP.readTokenInfo(this.internalData);
    }

    /**
     * Either way the listener gets an object: on error it carries only the hex code text, on
     * success the decoded fields.
     */
    protected void deliverResult(Integer errorCode){
        FTCardOTPInfo info = null;
        if (errorCode != 0) {
            String ecStr = String.format("0x%x", errorCode);
            info = new FTCardOTPInfo(ecStr);
            this.listener.onResult(errorCode, info);
        } else {
            info = new FTCardOTPInfo(this.internalData);
            this.listener.onResult(0, info);
        }
    }
}
