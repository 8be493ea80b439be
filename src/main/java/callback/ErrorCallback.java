package callback;

/**
 * A callback with two arguments, such as an account and its password or a captcha's ticket and
 * randstr.
 */
public interface ErrorCallback {
    Object invoke(Object first, Object second);
}
