/*
 * Tests SlimAdapter's binding of item types to layouts in a real RecyclerView. Each register call
 * pairs a layout with an injector for one item class. The class is given explicitly or taken from
 * the SlimInjector's generic type. Each row is inflated from its layout and filled by the injector
 * that matches its item. showList attaches the adapter, sets the data and forces a measure and
 * layout pass at 1080 by 1920, so that rows exist for rowText to read. updateData replaces the
 * rows, and another layout pass shows the new ones.
 */
package com.fentalor.stock.views.recycler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlimAdapterTest {

    /**
     * RecyclerView creates child views only during layout, so measure and layout are called by
     * hand. A height of 1920 leaves room for every row of these short lists, which the
     * getChildCount check relies on. rowText also relies on attachTo having left a layout manager
     * in place.
     */
    private RecyclerView showList(SlimAdapter adapter, List<?> items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView);
        adapter.attachTo(recyclerView).updateData(items);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    /**
     * Finds the row laid out at this position and reads its text1. The row must already be laid
     * out, or findViewByPosition returns null.
     */
    private static String rowText(RecyclerView recyclerView, int position) {
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void eachItemIsBoundByTheInjectorRegisteredForItsClass() {
        // These lambdas name the item class explicitly. Integer rows use simple_list_item_2, which
        // has both text1 and text2 for the two texts set.
        SlimAdapter adapter = SlimAdapter.create()
                .register(android.R.layout.simple_list_item_1, String.class,
                        (String data, IViewInjector injector) -> injector.text(android.R.id.text1, "text " + data))
                .register(android.R.layout.simple_list_item_2, Integer.class,
                        (Integer data, IViewInjector injector) -> injector.text(android.R.id.text1, "number " + data)
                                .text(android.R.id.text2, "row " + injector.getItemPosition()));

        // The items mix String and Integer. Positions 0 and 2 use the String injector, and
        // position 1 uses the Integer one.
        RecyclerView list = showList(adapter, Arrays.asList("a", 7, "b"));

        assertEquals(3, list.getChildCount());
        assertEquals("text a", rowText(list, 0));
        assertEquals("number 7", rowText(list, 1));
        assertEquals("text b", rowText(list, 2));
        TextView second = list.getLayoutManager().findViewByPosition(1).findViewById(android.R.id.text2);
        // getItemPosition inside the injector gives 1 for the second item, so text2 reads row 1.
        assertEquals("row 1", second.getText().toString());
        // getItem returns the raw item, here the Integer 7.
        assertEquals(7, adapter.getItem(1));
    }

    @Test
    public void anInjectorWithoutClassBindsTheTypeOfItsGenericInterface() {
        // Anonymous subclasses keep SlimInjector<Integer> and SlimInjector<String> as generic
        // supertypes that reflection can read. This is how this form is expected to find the item
        // class without one being passed.
        SlimAdapter adapter = SlimAdapter.create()
                .register(android.R.layout.simple_list_item_1, new SlimInjector<Integer>() {
                    @Override
                    public void onInject(Integer data, IViewInjector injector) {
                        injector.text(android.R.id.text1, "int " + data);
                    }
                })
                .register(android.R.layout.simple_list_item_2, new SlimInjector<String>() {
                    @Override
                    public void onInject(String data, IViewInjector injector) {
                        injector.text(android.R.id.text1, "str " + data);
                    }
                });

        // The items come in the opposite order to registration, so a match by position would fail.
        // x must reach the String injector and 3 the Integer one.
        RecyclerView list = showList(adapter, Arrays.asList("x", 3));

        assertEquals("str x", rowText(list, 0));
        assertEquals("int 3", rowText(list, 1));
    }

    @Test
    public void updateDataReplacesTheRows() {
        SlimAdapter adapter = SlimAdapter.create().register(android.R.layout.simple_list_item_1, String.class,
                (String data, IViewInjector injector) -> injector.text(android.R.id.text1, data));
        RecyclerView list = showList(adapter, Arrays.asList("one", "two"));

        // A one-item list replaces the two rows. The measure and layout below must be repeated so
        // the RecyclerView rebinds before the rows are read.
        adapter.updateData(new ArrayList<>(Arrays.asList("three")));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // One row is left, so the old rows were replaced rather than added to.
        assertEquals(1, adapter.getItemCount());
        assertEquals("three", rowText(list, 0));
    }
}
