package event;

/** Posted by the condition-order tab: the condition orders of the market waiting for their trigger. */
public class ConditionCountEvent {
    public final int count;
    public final String market;

    public ConditionCountEvent(int count, String market) {
        this.count = count;
        this.market = market;
    }
}
