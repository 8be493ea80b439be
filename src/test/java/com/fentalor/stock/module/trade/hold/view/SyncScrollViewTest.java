/*
 * Checks that SyncScrollView rows sharing one ScrollSyncGroup scroll sideways together. Each row
 * holds a 4000-pixel-wide child in a 300-pixel slot, which gives it room to scroll. One test
 * scrolls a row and reads the other row and the group. The other test detaches a row, scrolls,
 * then reattaches the row to see it catch up with the group's stored position.
 */
package com.fentalor.stock.module.trade.hold.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncScrollViewTest {

    /**
     * The wide child gives the row horizontal scroll range, and registering with the group is what
     * links it to the other rows.
     */
    private static SyncScrollView row(Activity activity, SyncScrollView.ScrollSyncGroup group) {
        SyncScrollView view = new SyncScrollView(activity);
        View wide = new View(activity);
        wide.setMinimumWidth(4000);
        view.addView(wide);
        view.setSyncScrollObserver(group);
        return view;
    }

    @Test
    public void scrollingOneRowScrollsTheOthers() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SyncScrollView.ScrollSyncGroup group = new SyncScrollView.ScrollSyncGroup();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        SyncScrollView first = row(activity, group);
        SyncScrollView second = row(activity, group);
        column.addView(first, 300, 40);
        column.addView(second, 300, 40);
        activity.setContentView(column);
        // Idling the main looper lets layout run, so both rows are measured before any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // A single scrollTo on the first row must move the second row and also record 120 as the
        // group's position.
        first.scrollTo(120, 0);

        assertEquals(120, second.getScrollX());
        assertEquals(120, group.getScrollPosition());
    }

    @Test
    public void aRowAttachedAgainJumpsToTheSharedPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SyncScrollView.ScrollSyncGroup group = new SyncScrollView.ScrollSyncGroup();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        SyncScrollView first = row(activity, group);
        SyncScrollView second = row(activity, group);
        column.addView(first, 300, 40);
        column.addView(second, 300, 40);
        activity.setContentView(column);
        shadowOf(Looper.getMainLooper()).idle();

        column.removeView(second);
        first.scrollTo(80, 0);
        // While detached, the second row is not moved by the group, so it stays at 0.
        assertEquals(0, second.getScrollX());

        column.addView(second, 300, 40);
        // Reattaching applies the group's stored 80 at once, with no looper idle before the check.
        assertEquals(80, second.getScrollX());
    }
}
