/*
 * Checks that with no user signed in, three clicks on the settings page change the Hong Kong line
 * colour from 1 to 2, publish exactly one LineColorChangeEvent carrying 2, select the view mk, and
 * set the list mode to 2 and the name-code mode to 1. Events are collected through the RxBus
 * subscription made before the activity is created.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptListAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import event.LineColorChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class OptStockSettingsActivityTest {

    @Test
    public void signedOutChoicesAreStoredAndAnnounced() {
        SingleManager.getUserInfo().clearUserInfo();
        // Starting from 1 makes the change to 2 visible in both the stored value and the event.
        SingleManager.getUserInfo().setLineColorHk(1);
        List<Integer> colours = new ArrayList<>();
        // Subscribing before the activity is built means any event sent during setup is also
        // collected; the list equalling [2] shows that only one event arrived.
        SingleManager.getRxBus().toObservable(LineColorChangeEvent.class).subscribe(e -> colours.add(e.getLineColor()));
        OptStockSettingsActivity activity = Robolectric.buildActivity(OptStockSettingsActivity.class).setup().get();

        activity.findViewById(R.id.vuq).performClick();
        activity.findViewById(R.id.vcz).performClick();
        activity.findViewById(R.id.vjv).performClick();

        assertEquals(2, SingleManager.getUserInfo().getLineColorHk());
        // Exactly one event, carrying the new colour 2.
        assertEquals(List.of(2), colours);
        assertTrue(activity.findViewById(R.id.mk).isSelected());
        assertEquals(2, OptListAction.getOptListMode());
        assertEquals(1, OptListAction.getOptListNameCodeMode());
    }
}
