package event;

/**
 * Posted when the user's starred news changed elsewhere, so a starred list reloads.
 */
public class CollectEvent {
}
