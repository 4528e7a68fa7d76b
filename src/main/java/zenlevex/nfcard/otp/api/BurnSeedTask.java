/*
 * Burns a seed with a length, step and counter string through the card implementation on a
 * background thread. It calls onUiChange before the work and onResult after it, both on the UI
 * thread.
 */
package zenlevex.nfcard.otp.api;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

class BurnSeedTask extends AsyncTask<Void, Void, Integer> {
    final ApiNfcardOTP owner;
    private byte length;
    private byte step;
    private String counter;
    private byte[] seed;
    private ApiAsyncTaskListener<String> listener;

    public BurnSeedTask(ApiNfcardOTP owner, @NonNull byte[] seed, @NonNull byte length, @NonNull byte step, @NonNull String counter, ApiAsyncTaskListener<String> l) {
        super();
        this.owner = owner;
        this.seed = seed;
        this.length = length;
        this.step = step;
        this.counter = counter;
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

    protected Integer burn(){
        // Passes every value through unchanged and returns the implementation's status code.
        return owner.apiImplNfcardOTP.burnSeed(this.seed, this.length, this.step, this.counter);
    }

    /**
     * A nonzero code is also sent as lowercase hex text; zero sends an empty string.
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
