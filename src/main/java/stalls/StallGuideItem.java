package stalls;

/** A row that points to the quote subscription page, with its text. */
public class StallGuideItem {
    private final int textRes;

    public StallGuideItem(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
