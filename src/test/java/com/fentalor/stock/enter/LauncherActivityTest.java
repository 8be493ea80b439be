package com.fentalor.stock.enter;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;
import com.fentalor.stock.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import splash.SplashAdManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Reassigned by agree and by the ad test, so close destroys only the last launcher built;
     * earlier ones are destroyed where they are replaced.
     */
    private ActivityController<LauncherActivity> launcher;
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.destroy();
        }
        if (launcher != null) {
            launcher.destroy();
        }
    }

    @Test
    public void stopsAtTheSignatureCheckOfThisUnsignedPackage() {
        // Without installSigned the package has no signatures set, so the launcher must show no
        // skip button and start no next screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertNull(launcher.findViewById(R.id.skipButton));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void signedPackageOpensTheMainScreenWithTheServersFeaturesOnceTheUserAgrees() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.installSigned();
        Intent next = agree();

        // Built from the launcher's own intent, so the main screen receives whatever extras the
        // launcher put in it.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // the navigation config offers funds
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.radio_fund).getVisibility());
    }

    @Test
    public void laterStartShowsTheServersSplashAdUntilSkipped() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.installSigned();
        agree();
        launcher.destroy();
        // the next start fetches the ad, the one after shows it
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Both must hold: the ad file is saved and the launcher has moved on; the intent is only
        // peeked, not taken.
        waitFor(() -> SplashAdManager.getAdImageFile(RuntimeEnvironment.getApplication()).exists()
                && shadowOf(launcher.get()).peekNextStartedActivity() != null);
        launcher.destroy();
        // Third start: the ad file now exists, so this launcher shows the ad.
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();

        TextView skip = launcher.get().findViewById(R.id.skipButton);
        assertTrue(skip.isShown());
        assertTrue(launcher.get().findViewById(R.id.imageView).isShown());
        // Checked right after setup, so the label still shows the countdown's starting value.
        assertEquals("Skip 3", skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A first start: the user agrees to the privacy terms; the launcher then starts the main screen. */
    private Intent agree() throws Exception {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // After a first start the privacy terms dialog is the newest dialog; clicking its confirm
        // button stands for the user agreeing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent next;
        do {
            // passing over the update prompt of an earlier test's main screen, when it answers late
            waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
            // Taking the intent removes it, so the next pass of the loop sees the one started
            // after it.
            next = shadowOf(launcher.get()).getNextStartedActivity();
        } while (next.getComponent().getClassName().equals(UpdateDialogActivity.class.getName()));
        // Whatever the loop stops on must be the main screen, not some other screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
