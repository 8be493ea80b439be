package com.fentalor.stock.enter;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void stopsAtTheSignatureCheckOfThisUnsignedPackage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertNull(launcher.findViewById(R.id.skipButton));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
