package event;

import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock chosen on a search screen, for the screen that asked for it.
 */
public class SelectStockEvent {
    private final Stock stock;

    public SelectStockEvent(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }
}
