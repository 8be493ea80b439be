/*
 * Builds a SharePanel in a bare activity with two first-row items and one second-row item, then
 * lays its view out at phone size. The tests check which rows show, how many item views each list
 * holds, and which keys the click listener receives for taps in each row mode.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Items are added after the listener is set and before applyRowMode, so the row mode builds
     * its view from the filled lists.
     */
    private SharePanel panel(int rowMode) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharePanel panel = new SharePanel(activity, rowMode);
        panel.setClickListener(new ShareClickListener() {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onItemClick(ShareItem item) {
                events.add(item.key());
            }
        });
        panel.getFirstRowItems().add(new ShareItem("save photo", "Save", R.drawable.ic_option_checked));
        panel.getFirstRowItems().add(new ShareItem("more", "More", R.drawable.ic_option_checked));
        panel.getSecondRowItems().add(new ShareItem("copy link", "Copy", R.drawable.ic_option_checked));
        panel.applyRowMode();
        return panel;
    }

    private static RecyclerView laidOut(View root, int id) {
        // A RecyclerView creates its item views only during layout, so the panel is measured 1080
        // wide and at most 1920 high, then laid out, before its children are counted.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root.findViewById(id);
    }

    @Test
    public void singleRowWithCancelShowsTheItemsAndReportsTaps() {
        View view = panel(3).getCurrentView();
        RecyclerView row = laidOut(view, R.id.recycler_view);
        assertEquals(2, row.getChildCount());
        assertEquals("More", ((TextView) row.getChildAt(1).findViewById(R.id.name)).getText().toString());

        row.getChildAt(1).performClick();
        view.findViewById(R.id.cancel_tv).performClick();

        // Taps are reported in order: the item's key first, then the cancel.
        assertEquals(List.of("more", "cancel"), events);
    }

    @Test
    public void doubleRowPutsTheSecondRowItemsBelow() {
        View view = panel(2).getCurrentView();
        RecyclerView second = laidOut(view, R.id.recycler_view_2);
        assertEquals(1, second.getChildCount());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view)).getChildCount());
        // In row mode 2 the cancel text is gone, unlike mode 3, where it takes taps.
        assertEquals(View.GONE, view.findViewById(R.id.cancel_tv).getVisibility());

        second.getChildAt(0).performClick();
        assertEquals(List.of("copy link"), events);
    }

    @Test
    public void unknownRowModeBuildsNothing() {
        // Row mode 5 matches no layout, so the panel has no view.
        assertNull(panel(5).getCurrentView());
    }
}
