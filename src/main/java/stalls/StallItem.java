/*
 * Holds one order-book level as plain settable fields: whoever builds the book fills it through
 * the setters, and the list reads it back through the getters, with no checks or derived values in
 * between.
 */
package stalls;

/**
 * One level of the order book: its bid and ask prices and sizes, their colours, and the quote's
 * level it was filled from.
 */
public class StallItem {
    /**
     * Prices and sizes are boxed and start as null, so a side left unset stays null and readers
     * must check before unboxing.
     */
    private Double bidPrice;
    private Double bidSize;
    private Double askPrice;
    private Double askSize;
    /**
     * The colours are 0 until they are set.
     */
    private int bidColor;
    private int askColor;
    /**
     * Kept as a plain Object, so readers cast it to whatever type was stored.
     */
    private Object positionItem;

    public Double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(Double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public Double getBidSize() {
        return bidSize;
    }

    public void setBidSize(Double bidSize) {
        this.bidSize = bidSize;
    }

    public Double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(Double askPrice) {
        this.askPrice = askPrice;
    }

    public Double getAskSize() {
        return askSize;
    }

    public void setAskSize(Double askSize) {
        this.askSize = askSize;
    }

    public int getBidColor() {
        return bidColor;
    }

    public void setBidColor(int bidColor) {
        this.bidColor = bidColor;
    }

    public int getAskColor() {
        return askColor;
    }

    public void setAskColor(int askColor) {
        this.askColor = askColor;
    }

    public Object getPositionItem() {
        return positionItem;
    }

    public void setPositionItem(Object positionItem) {
        this.positionItem = positionItem;
    }
}
