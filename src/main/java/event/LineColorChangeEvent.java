package event;

/**
 * Posted when the user's rise/fall colour setting changed; carries the new setting.
 */
public class LineColorChangeEvent {
    private final int lineColor;

    public LineColorChangeEvent(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }
}
