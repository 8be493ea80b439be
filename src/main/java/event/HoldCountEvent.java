package event;

/** Posted by the holdings tab: the positions it counts, per market. */
public class HoldCountEvent {
    public final int count;
    public final String market;

    public HoldCountEvent(int count, String market) {
        this.count = count;
        this.market = market;
    }
}
