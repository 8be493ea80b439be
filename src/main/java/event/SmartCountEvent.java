package event;

/** Posted by the smart-order tab: the smart orders of the market waiting for their trigger. */
public class SmartCountEvent {
    public final int count;
    public final String market;

    public SmartCountEvent(int count, String market) {
        this.count = count;
        this.market = market;
    }
}
