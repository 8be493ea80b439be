package event;

import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock picked on the search page, for the page that asked for it. marketLimited tells that the
 * search was limited to the asker's market.
 */
public class StockEvent {
    private final Stock stock;
    private boolean marketLimited;

    public StockEvent(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    public boolean isMarketLimited() {
        return marketLimited;
    }

    public void setMarketLimited(boolean marketLimited) {
        this.marketLimited = marketLimited;
    }
}
