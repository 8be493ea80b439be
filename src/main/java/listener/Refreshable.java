package listener;

/**
 * A screen whose list can be loaded again.
 */
public interface Refreshable {
}
