package textutil;

/**
 * Shortens text for tight places.
 */
public final class TextEllipsizer {
    private TextEllipsizer() {
    }

    /** The text cut to maxLength characters, the last one an ellipsis; null stays null. */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }
}
