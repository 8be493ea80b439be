package event;

/**
 * Asks the asset pages that are showing to reload the account summary.
 */
public class RefreshAssetsEvent {
}
