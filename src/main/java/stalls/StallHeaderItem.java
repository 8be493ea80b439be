package stalls;

/** The order book's header row: the number of levels shown. */
public class StallHeaderItem {
    private final int count;

    public StallHeaderItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
