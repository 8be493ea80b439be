package callback;

/**
 * Reports the outcome of a request: success, the answer's code and its message.
 */
public interface ResultCallback {
    void onResult(Boolean success, Integer code, String msg);
}
