/*
 * Follows a photo search through its activities under Robolectric, passing each started intent to
 * the next activity by hand and feeding results back with receiveResult. Picture, album, gallery
 * and review pass one picked picture along this chain. A second test opens the review page on a
 * picture file whose bytes read "Tencent Holdings", with Tencent already watched, and checks that
 * its star button removes the stock and flips its label. findText() locates dialog entries by
 * their visible text.
 */
package com.fentalor.stock.module.quote.search;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.DeviceMedia;
import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.quote.domainmodel.model.Stock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Depth-first search returning the first TextView whose text equals the string, or null if
     * none matches; contentEquals compares against any CharSequence, styled text included.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void photoSearchPicksAPictureOfTheAlbumPreviewsItAndReviewsIt() throws Exception {
        // Two pictures are placed on the device, which is why the album grid later waits for two
        // children.
        DeviceMedia.holdPictures("new.png", "old.png");
        Activity photo = Robolectric.buildActivity(PictureToLoadStockActivity.class).setup().get();
        photo.findViewById(R.id.btn_upload).performClick();
        // The dialog is built asynchronously, so the poll waits for one that contains the album
        // entry's text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                photo.getString(R.string.addstock_photo_album)) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        View item = findText(picker.getWindow().getDecorView(), photo.getString(R.string.addstock_photo_album));
        // Climbs from the matched text to its first clickable ancestor, which handles the click;
        // the loop needs some ancestor to be clickable.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), toAlbum.intent.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.layout_list);
        // One grid child per picture held on the device.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(album.getString(R.string.common_all_photo),
                ((TitleBar) album.findViewById(R.id.layout_title)).getTitleView().getText().toString());
        // Child 1 is the picture that later comes back as old.png.
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), toGallery.intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery.intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = gallery.findViewById(R.id.v_viewpager);
        // The gallery shows only the picked picture, so its pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        gallery.findViewById(R.id.tv_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // The gallery's OK is fed back into the album, which then finishes with the picked file in
        // its "images" extra.
        shadowOf(album).receiveResult(toGallery.intent, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
        Intent picked = shadowOf(album).getResultIntent();
        ArrayList<AlbumFile> images = picked.getParcelableArrayListExtra("images");
        assertEquals(1, images.size());
        assertTrue(images.get(0).getPath().endsWith("old.png"));

        // The album's result intent is passed on to the photo page, which then starts the review
        // page.
        shadowOf(photo).receiveResult(toAlbum.intent, Activity.RESULT_OK, picked);
        Intent review = shadowOf(photo).getNextStartedActivity();
        assertEquals(PhotoReviewActivity.class.getName(), review.getComponent().getClassName());
    }

    @Test
    public void theButtonOfAWatchedFoundStockTakesItOffTheWatchlist() throws Exception {
        TestSupport.pointAtStandIn();
        // a picture whose text names Tencent, already on the watchlist
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tencent.png");
        // The file holds the text as raw bytes rather than image data.
        Files.write(picture.toPath(), "Tencent Holdings".getBytes());
        Stock tencent = Stock.newStock("hk00700");
        // Tencent is on the watchlist before the review opens, so the star starts out as the
        // remove action.
        SingleManager.getOptStockManager().addStock(0, tencent);
        AlbumFile file = new AlbumFile();
        file.setPath(picture.getPath());
        ArrayList<AlbumFile> images = new ArrayList<>();
        images.add(file);
        Activity review = Robolectric.buildActivity(PhotoReviewActivity.class,
                PhotoReviewActivity.newIntent(RuntimeEnvironment.getApplication(), images)).setup().get();
        // The result rows arrive asynchronously, so the test waits until the star button exists.
        waitFor(() -> review.findViewById(R.id.tv_star) != null);
        TextView star = review.findViewById(R.id.tv_star);
        assertEquals(review.getString(R.string.search_remove_optional), star.getText().toString());
        star.performClick();
        // One click removes the stock from the manager and switches the label to the add action.
        assertFalse(SingleManager.getOptStockManager().isOptStock(tencent));
        assertEquals(review.getString(R.string.search_add_optional), star.getText().toString());
    }
}
