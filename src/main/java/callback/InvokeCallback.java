package callback;

/**
 * A callback with no arguments.
 */
public interface InvokeCallback {
    void invoke();
}
