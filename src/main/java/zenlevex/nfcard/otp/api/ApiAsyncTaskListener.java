package zenlevex.nfcard.otp.api;

/**
 * Reports a card task: onUiChange on the UI thread before the card call starts, onResult with 0
 * or the card's error code, and the task's value.
 */
public interface ApiAsyncTaskListener<T> {

    void onUiChange();

    void onResult(int resultNo, T resultValue);
}
