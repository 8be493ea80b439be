/*
 * Checks the debug screen: turning off the captcha switch writes false to SettingsPrefs, and a new
 * instance reads that value back, while the version row shows "1.0.0".
 */
package com.fentalor.stock.module.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * Searching inside the captcha row first picks that row's own switch out of the rows that
     * share the inner switch_item_switch id.
     */
    private static CompoundButton captchaSwitch(DebugActivity activity) {
        return activity.findViewById(R.id.captcha_switch).findViewById(R.id.switch_item_switch);
    }

    @Test
    public void turningASwitchOffIsSavedAndShownWhenTheScreenIsOpenedAgain() {
        DebugActivity first = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // On a first opening the switch is checked, which matches the default of true read below.
        assertTrue(captchaSwitch(first).isChecked());

        captchaSwitch(first).performClick();
        // The click writes false under key_fill_captcha at once, before the screen closes.
        assertFalse(SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha", true));

        // A second instance must read the saved value, because nothing resets the prefs between
        // the two builds.
        DebugActivity second = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertFalse(captchaSwitch(second).isChecked());
    }

    @Test
    public void theVersionRowShowsTheManifestsVersion() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(TestSupport.visibleTexts(activity.findViewById(R.id.version_info)).toString().contains("1.0.0"));
    }
}
