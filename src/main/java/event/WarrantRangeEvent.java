package event;

/**
 * A call-price range picked on the CBBC outstanding chart (type 3 bull, 4 bear), for the warrant
 * list to filter by.
 */
public class WarrantRangeEvent {
    private final int type;
    private final String callPriceLow;
    private final String callPriceHigh;

    public WarrantRangeEvent(int type, String callPriceLow, String callPriceHigh) {
        this.type = type;
        this.callPriceLow = callPriceLow;
        this.callPriceHigh = callPriceHigh;
    }

    public int getType() {
        return type;
    }

    public String getCallPriceLow() {
        return callPriceLow;
    }

    public String getCallPriceHigh() {
        return callPriceHigh;
    }
}
