/*
 * Tests the feedback screen's submit path and its picture grid. Each test logs in, builds
 * FeedbackActivity, and opens the picture chooser by clicking the first tile of the grid. It then
 * picks a row of the bottom list dialog by that row's text, using tapItem. The capture test
 * answers the camera intent by writing bytes to the file named by the intent's output URI before
 * it delivers RESULT_OK, then submits and waits for the server's log lines. The gallery test
 * answers the pick intent with the newest picture on the device.
 */
package com.fentalor.stock.module.user;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.DeviceMedia;
import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private ActivityController<FeedbackActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
        TestSupport.forgetFileProviderFolders();
        TestSupport.logIn("77010007");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void theTextAndATakenPictureReachTheStandIns() throws Exception {
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        // no text, no feedback
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        ((EditText) activity.findViewById(R.id.advise_et)).setText("The watchlist forgets my order");

        RecyclerView pictures = activity.findViewById(R.id.img_recycler_view);
        // With no picture chosen yet, the grid's first child is the add tile.
        pictures.getChildAt(0).findViewById(R.id.pic_iv).performClick();
        // Idling the main looper lets the chooser dialog show before its row is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapItem(activity.getString(R.string.capture));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes three bytes to the camera cache file named by the URI's last path
        // segment, so the result points at a real file where the camera's photo would be.
        Files.write(new File(Global.NATIVE_CAMERA_CACHE, output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        // receiveResult delivers RESULT_OK to the activity as the result of the request that
        // started the camera.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        activity.findViewById(R.id.submit_btn).performClick();
        BackendServer server = BackendServer.shared();
        // The server log has to record both the 30-character text and the one picture. The second
        // check then finds the line for the stored upload.
        waitFor(() -> server.log.stream().anyMatch(line -> line.startsWith("feedback from")
                && line.endsWith(": 30 characters, 1 pictures")));
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("stored user-server/feedback/")));
    }

    @Test
    public void aPictureChosenFromTheGalleryJoinsTheGrid() throws Exception {
        // Two pictures are placed on the device so that the gallery has a newest one to pick.
        DeviceMedia.holdPictures("IMG_0002.png", "IMG_0001.png");
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        RecyclerView pictures = activity.findViewById(R.id.img_recycler_view);
        pictures.getChildAt(0).findViewById(R.id.pic_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapItem(activity.getString(R.string.select_from_gallery));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Choosing the gallery starts an ACTION_PICK intent for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceMedia.newestPicture()));
        shadowOf(Looper.getMainLooper()).idle();
        // the picture and the add tile
        assertEquals(2, pictures.getAdapter().getItemCount());
    }

    /**
     * Finds the text anywhere in the latest dialog's views, then climbs the parent chain to the
     * first ancestor whose id is item_view and clicks it.
     */
    private static void tapItem(String text) {
        // the bottom list dialog's row with the text
        android.view.View row = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (row.getId() != R.id.item_view) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string exactly, or null when no view in the tree matches.
     */
    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
