/*
 * Tests the snapshot share dialog: the @Before hook joins two bitmaps through the snapshot tools,
 * shows the dialog on an AppCompatActivity with a listener that logs success, cancel and failure
 * into events, and keeps the dialog's decor view for the tests. The RxJava io scheduler is
 * replaced with trampoline so work scheduled on it runs on the calling thread, and RxJavaPlugins
 * is reset after each test so later tests get the real schedulers. The share test expects a
 * chooser over a send intent with a content URI and exactly one snapshot JPEG in the web view
 * cache folder.
 */
package com.fentalor.stock.module.share.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareSnapshotDialogFragmentTest {

    private final List<String> events = new ArrayList<>();
    private AppCompatActivity activity;
    private View dialogView;

    @Before
    public void showDialog() throws Exception {
        TestSupport.forgetFileProviderFolders();
        // Set before the dialog is shown, so any io work it starts runs inline during the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Two 40 by 20 bitmaps are joined vertically before the dialog is made; the share test
        // then expects the dialog's snapshot image to have a drawable.
        SingleManager.getSnapshotTools().concatBitmapVertical(
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        ShareSnapshotDialogFragment fragment = new ShareSnapshotDialogFragment();
        fragment.updateListener(new ShareBaseDialogFragment.ShareListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }
        });
        fragment.showFrom(activity);
        // Idling the main looper lets the dialog fragment's transaction run so requireDialog has a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialogView = fragment.requireDialog().getWindow().getDecorView();
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    private View item(String title) {
        // Scans the bound children of the share row for the one whose name text equals the title;
        // a missing item fails the test with that title in the message.
        RecyclerView row = dialogView.findViewById(R.id.recycler_view_2);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.name)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no share item " + title);
    }

    @Test
    public void moreSharesTheSnapshotAsAJpegFile() {
        assertNotNull(((ImageView) dialogView.findViewById(R.id.snapshot_image)).getDrawable());

        // The share entry is found by the text of the share string resource.
        item(activity.getString(R.string.share)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fentalor.stock.provider", uri.getAuthority());
        // Only files ending in _snapshot.jpg are counted, and exactly one must exist and hold
        // bytes; a leftover from another run in the same folder would raise the count.
        File[] saved = new File(Global.WEBVIEW_CACHE).listFiles((dir, name) -> name.endsWith("_snapshot.jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The listener must have heard only success, once.
        assertEquals(List.of("success"), events);
    }

    @Test
    public void cancelClosesTheDialog() {
        dialogView.findViewById(R.id.cancel_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must report only cancel to the listener.
        assertEquals(List.of("cancel"), events);
    }
}
