package entry;

import android.view.View;

/**
 * A built-in entry of the asset page's function grid: its name, icon and what a tap does.
 */
public class EntryItem {
    private final String name;
    private final int icon;
    private final View.OnClickListener clickListener;

    public EntryItem(String name, int icon, View.OnClickListener clickListener) {
        this.name = name;
        this.icon = icon;
        this.clickListener = clickListener;
    }

    public String name() {
        return name;
    }

    public int icon() {
        return icon;
    }

    public View.OnClickListener clickListener() {
        return clickListener;
    }
}
