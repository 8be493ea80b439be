package app.share;

/**
 * One button of the share panel: the key the click handlers match, its label and its icon.
 */
public final class ShareItem {
    private final String key;
    private final String title;
    private final int iconRes;

    public ShareItem(String key, String title, int iconRes) {
        this.key = key;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String key() {
        return key;
    }

    public String title() {
        return title;
    }

    public int iconRes() {
        return iconRes;
    }
}
