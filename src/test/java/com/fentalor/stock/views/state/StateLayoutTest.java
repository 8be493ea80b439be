/*
 * Checks that StateLayout switches between its content child and its error, empty and timeout
 * views, and which taps call the reload listener. The first test adds a TextView as content and
 * steps through error, empty and success, checking that each state shows its view and hides the
 * others. The second checks that tapping the empty view does not reload, while tapping the timeout
 * view does.
 */
package com.fentalor.stock.views.state;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateLayoutTest {

    @Test
    public void statesSwitchBetweenContentAndStateViewsAndErrorTapReloads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateLayout stateLayout = new StateLayout(activity);
        TextView content = new TextView(activity);
        // This TextView is the content that showSuccessView brings back and the other states hide.
        stateLayout.addView(content);
        // A one-element array lets the lambda count calls.
        int[] reloads = {0};
        stateLayout.setOnReloadListener(() -> reloads[0]++);

        stateLayout.showErrorView();
        View error = stateLayout.findViewById(R.id.tv_error);
        assertEquals(View.GONE, content.getVisibility());
        // The error view is reached through tv_error's parent. That parent is what the test checks
        // and then clicks.
        assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
        assertEquals(View.GONE, stateLayout.getEmptyView().getVisibility());

        ((View) error.getParent()).performClick();
        assertEquals(1, reloads[0]);

        // The text is set before showEmptyView and is then read back through getEmptyTextView.
        stateLayout.setEmptyText("Nothing here");
        stateLayout.showEmptyView();
        assertEquals(View.VISIBLE, stateLayout.getEmptyView().getVisibility());
        assertEquals("Nothing here", stateLayout.getEmptyTextView().getText().toString());
        assertEquals(View.GONE, ((View) error.getParent()).getVisibility());

        stateLayout.showSuccessView();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, stateLayout.getEmptyView().getVisibility());
    }

    @Test
    public void timeoutTapReloadsButEmptyTapDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateLayout stateLayout = new StateLayout(activity);
        int[] reloads = {0};
        stateLayout.setOnReloadListener(() -> reloads[0]++);

        stateLayout.showEmptyView();
        // A click on the empty view must not call the listener, so the count stays 0.
        stateLayout.getEmptyView().performClick();
        assertEquals(0, reloads[0]);

        stateLayout.showTimeoutView();
        ((View) stateLayout.findViewById(R.id.tv_timeout).getParent()).performClick();
        assertEquals(1, reloads[0]);
    }
}
