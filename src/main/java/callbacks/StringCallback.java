package callbacks;

/**
 * A callback with one text value.
 */
public interface StringCallback {
    void invoke(String value);
}
