package event;

/**
 * Posted when the user's quote permissions changed.
 */
public class QuotePermissionEvent {
}
