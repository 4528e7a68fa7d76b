/*
 * Reads a token's serial number on a background thread and delivers it on the UI thread as text.
 * It calls onUiChange before the work starts.
 */
package zenlevex.nfcard.otp.api;

import android.os.AsyncTask;

class ReadTokenSnTask extends AsyncTask<Void, Void, Integer> {
    final ApiNfcardOTP owner;
    private byte[] serial = new byte[20];
    /**
     * Single-element array used as an out parameter through which the implementation reports how
     * many serial bytes it wrote.
     */
    private int[] outLen = new int[1];
    private ApiAsyncTaskListener<String> listener;

    public ReadTokenSnTask(ApiNfcardOTP owner, ApiAsyncTaskListener<String> l) {
        super();
        this.owner = owner ;
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.readSerial();
    }

    @Override
    protected void onPreExecute() {
        listener.onUiChange();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        this.deliverResult(integer);
    }

    protected Integer readSerial(){
        return owner.apiImplNfcardOTP.readTokenSn(this.serial, this.outLen);
    }

    /**
     * On success only the first outLen[0] bytes are kept and decoded with the platform default
     * charset; a nonzero code is sent as lowercase hex text.
     */
    protected void deliverResult(Integer errorCode){
        if (errorCode != 0) {
            String ecStr = String.format("0x%x", errorCode);
            this.listener.onResult(errorCode, ecStr);
        } else {
            byte[] sn = new byte[this.outLen[0]];
            System.arraycopy(serial, 0, sn, 0, this.outLen[0]);
            String serialStr = new String(sn);
            this.listener.onResult(0, serialStr);
        }
    }
}
