package events;

/**
 * Posted when the watchlist's name or code display was changed in its settings.
 */
public class QuoteEvent {
    private final int nameCodeMode;

    public QuoteEvent(int nameCodeMode) {
        this.nameCodeMode = nameCodeMode;
    }

    public int getNameCodeMode() {
        return nameCodeMode;
    }
}
