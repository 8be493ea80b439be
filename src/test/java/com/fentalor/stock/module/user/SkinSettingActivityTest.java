/*
 * Checks that picking the night skin on SkinSettingActivity reaches both the screen already open
 * and screens opened afterwards. Settings is opened so the skin screen can be reached through its
 * row, and then the night option is tapped. A second Settings is built to confirm dark title bar
 * and window backgrounds with light title text. Brightness is judged by Color.luminance thresholds
 * rather than exact colours.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinSettingActivityTest {
    /**
     * Each activity opened is recorded here so tearDown destroys all of them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        // the navigation config offers the skin setting
        TestSupport.loadNavigationConfig();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void screensOpenedAfterPickingDarkShowDark() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.skin_setting).getVisibility());
        settings.findViewById(R.id.skin_setting).performClick();
        SkinSettingActivity skin = open(SkinSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        skin.findViewById(R.id.night_skin_iv).performClick();
        // Idling the looper lets the skin change reach the open screen before its icon is checked.
        TestSupport.idleFor(100);
        // the running screen hears of the change and marks the night skin as chosen
        assertEquals(R.drawable.ic_night_skin_selected,
                shadowOf(((ImageView) skin.findViewById(R.id.night_skin_iv)).getDrawable()).getCreatedFromResId());

        SettingsActivity reopened = open(SettingsActivity.class, null);
        TitleBar titleBar = reopened.findViewById(R.id.title_bar);
        // Luminance below 0.1 counts as dark and above 0.5 as light; luminance() casts to
        // ColorDrawable, so a background of another drawable type throws rather than failing the
        // assert.
        assertTrue(luminance(titleBar.findViewById(R.id.title_bar_layout).getBackground()) < 0.1f);
        assertTrue(luminance(reopened.getWindow().getDecorView().getBackground()) < 0.1f);
        assertTrue(Color.luminance(titleBar.getTitleView().getCurrentTextColor()) > 0.5f);
    }

    private static float luminance(android.graphics.drawable.Drawable background) {
        return Color.luminance(((ColorDrawable) background).getColor());
    }

    /**
     * Passes the intent straight to buildActivity, null included, and keeps each controller for
     * tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }
}
