/*
 * Checks the two sides of GuessButtonsLayout. By default the rise label shows its plain text with
 * a left icon. guessStateChanged(1) marks rise as picked and guessStateChanged(0) marks fall. Each
 * time, the picked side gets its checked text and loses its left icon, while the other side shows
 * its plain text and icon. The test also checks that a click on the fall container reaches only
 * the fall listener.
 */
package com.fentalor.stock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuessButtonsLayoutTest {

    @Test
    public void pickedSideShowsItsCheckedTextWithoutIconAndTheButtonsReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuessButtonsLayout layout = new GuessButtonsLayout(activity);
        TextView rise = layout.getMViewBinding().tvGuessRise;
        TextView fall = layout.getMViewBinding().tvGuessFall;
        assertEquals(activity.getString(R.string.guess_rise), rise.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(rise.getCompoundDrawables()[0]);

        layout.guessStateChanged(1);
        assertEquals(activity.getString(R.string.guess_rise_checked), rise.getText().toString());
        assertEquals(activity.getString(R.string.guess_fall), fall.getText().toString());
        assertNull(rise.getCompoundDrawables()[0]);
        assertNotNull(fall.getCompoundDrawables()[0]);

        // Switching to 0 also restores the rise side, and its icon comes back.
        layout.guessStateChanged(0);
        assertEquals(activity.getString(R.string.guess_fall_checked), fall.getText().toString());
        assertNull(fall.getCompoundDrawables()[0]);
        assertNotNull(rise.getCompoundDrawables()[0]);

        int[] taps = new int[2];
        layout.setRiseOnClickListener(v -> taps[0]++);
        layout.setFallOnClickListener(v -> taps[1]++);
        // The click goes to the layoutGuessFall container, not its text view. Only taps[1] may
        // change.
        layout.getMViewBinding().layoutGuessFall.performClick();
        assertEquals(0, taps[0]);
        assertEquals(1, taps[1]);
    }
}
