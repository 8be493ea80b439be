package events;

/**
 * Posted when the watchlist's list mode was changed in its settings.
 */
public class OptStockEvent {
    private final int listMode;

    public OptStockEvent(int listMode) {
        this.listMode = listMode;
    }

    public int getListMode() {
        return listMode;
    }
}
