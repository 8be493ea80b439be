package events;

/**
 * Posted when a page changed the watchlist's groups; source names the posting class, which has reloaded itself.
 */
public class GroupChangedEvent {
    private final String source;

    public GroupChangedEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
