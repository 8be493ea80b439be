package callback;

/**
 * A callback with one argument, such as the chosen item.
 */
public interface CommentSelection {
    Object invoke(Object value);
}
