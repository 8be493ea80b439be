package event;

/** Posted by the today's-orders tab: the rows shown and the working orders among them, per market. */
public class OrderCountEvent {
    public final int total;
    public final int count;
    public final String market;

    public OrderCountEvent(int total, int count, String market) {
        this.total = total;
        this.count = count;
        this.market = market;
    }
}
