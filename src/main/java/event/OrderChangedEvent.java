package event;

/**
 * Posted on the app's bus when an order of the account has changed.
 */
public class OrderChangedEvent {
}
