package event;

/**
 * Asks the showing rank lists to reload (a pull to refresh of their page).
 */
public class RefreshEvent {
}
