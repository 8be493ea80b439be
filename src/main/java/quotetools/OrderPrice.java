package quotetools;

/** A level of the depth view picked whole: its bid price text and its ask price. */
public class OrderPrice {
    private final CharSequence buyValue;
    private final double sellValue;

    public OrderPrice(CharSequence buyValue, double sellValue) {
        this.buyValue = buyValue;
        this.sellValue = sellValue;
    }

    public CharSequence getBuyValue() {
        return buyValue;
    }

    public double getSellValue() {
        return sellValue;
    }
}
