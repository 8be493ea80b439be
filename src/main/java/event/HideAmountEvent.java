package event;

/**
 * Tells the asset pages to hide (or show) the amounts.
 */
public class HideAmountEvent {
    private final boolean hideAmount;

    public HideAmountEvent(boolean hideAmount) {
        this.hideAmount = hideAmount;
    }

    public boolean hideAmount() {
        return hideAmount;
    }
}
