package event;

/**
 * Tells the detail page that another screen moved to the stock at position of the same list.
 */
public class StockSwitchEvent {
    private final int position;
    private final String stockId;

    public StockSwitchEvent(int position, String stockId) {
        this.position = position;
        this.stockId = stockId;
    }

    public int getPosition() {
        return position;
    }

    public String getStockId() {
        return stockId;
    }
}
