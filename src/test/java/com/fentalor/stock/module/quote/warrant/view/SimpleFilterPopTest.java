/*
 * Tests the single-choice filter popup with three Integer items shown as "price 10", "price 20"
 * and "price 30": a tap selects and reports its row, a selection made in code is not reported, and
 * items replaced while dismissed appear on the next drop-down. showPop hosts the popup under an
 * anchor in a fresh activity and idles the main looper so its list exists; list lays the list out
 * before rows are counted or read. Each report is appended to picks as the index, a colon and the
 * user-click flag.
 */
package com.fentalor.stock.module.quote.warrant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleFilterPopTest {

    private final List<String> picks = new ArrayList<>();

    private SimpleFilterPop showPop(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 100, 40);
        activity.setContentView(root);
        // getItemText adds "price " before each item, which the row text check relies on.
        SimpleFilterPop pop = new SimpleFilterPop(activity, Arrays.asList(10, 20, 30),
                (index, popWindow, isUserClick) -> picks.add(index + ":" + isUserClick)) {
            @Override
            public void onDismiss() {
            }

            @Override
            public String getItemText(Object target) {
                return "price " + target;
            }
        };
        pop.showAsDropDown(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }

    private static RecyclerView list(SimpleFilterPop pop) {
        RecyclerView list = pop.getContentView().findViewById(R.id.recycler_view);
        // AT_MOST lets the height follow the rows up to 800 pixels and the layout uses the
        // measured height, so each of the few items gets a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void tappingARowSelectsItAndReportsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SimpleFilterPop pop = showPop(activity);
        RecyclerView list = list(pop);
        assertEquals(3, list.getChildCount());
        assertEquals("price 20", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // A tap on row 1 must report "1:true", index 1 with the user-click flag set.
        list.getChildAt(1).performClick();

        assertEquals(Arrays.asList("1:true"), picks);
        assertEquals(20, pop.getSelectedItem());
        // The list is laid out again so rows show the new selection; only row 1 then shows its
        // status icon.
        list = list(pop);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void selectingInCodeDoesNotReport() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SimpleFilterPop pop = showPop(activity);
        // Index 2 selects 30 while picks stays empty.
        pop.setSelectedIndex(2);
        assertEquals(30, pop.getSelectedItem());
        assertTrue(picks.isEmpty());
    }

    @Test
    public void newItemsShowOnTheNextDropDown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SimpleFilterPop pop = showPop(activity);
        // Items change while the popup is dismissed; showing it again under the content view must
        // list the two new items.
        pop.dismiss();
        pop.setItems(Arrays.asList(1, 2));
        pop.showAsDropDown(activity.findViewById(android.R.id.content));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(pop).getChildCount());
    }
}
