/*
 * Entry screen for adding stocks from a picture. The upload button opens a take-photo/album/cancel
 * sheet, and the chosen image is passed on to PhotoReviewActivity. Photos come either from the
 * camera, written to a file under Global.NATIVE_CAMERA_CACHE (request 101), or from AlbumActivity
 * (request 100). The album result is read from its "images" extra, falling back to a content URI
 * that SystemAPI turns into files. The review is started with startActivity, so this screen stays
 * underneath it.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;

import com.jakewharton.rxbinding4.view.RxView;

import com.trello.rxlifecycle4.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class PictureToLoadStockActivity extends BaseActivity {

    private TitleBar titleBar;
    private File cameraFile;

    private String newJpegName() {
        return System.currentTimeMillis() + ".jpeg";
    }

    private void showPickerDialog() {
        Tip.showBottomListDialog(
                this,
                Arrays.asList(
                        getString(R.string.addstock_photo_take_photo),
                        getString(R.string.addstock_photo_album),
                        getString(R.string.common_cancel)
                ),
                (dialog, view, position, template) ->
                        onPickerItemSelected(dialog, view, position, template),
                false,
                null
        );
    }

    /**
     * Position 0 launches the camera and 1 opens the in-app AlbumActivity. Position 2, cancel,
     * reaches default and does nothing.
     */
    private void onPickerItemSelected(MaterialDialog dialog, View view, int position, CharSequence template) {
        switch (position) {
            case 0:
                launchCamera();
                break;
            case 1:
                // Launched without extras, so AlbumActivity runs with its defaults: choice mode on
                // and maxSize 1.
                startActivityForResult(new Intent(this, AlbumActivity.class), 100);
                break;
            default:
                break;
        }
    }

    private void launchCamera() {
        // Kept in a field so the 101 result can check the same file.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, newJpegName());
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraFile);
        startActivityForResult(intent, 101);
    }

    /**
     * Static launcher that needs no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PictureToLoadStockActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_to_add_stock;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(ResUtils.getTopString(R.string.addstock_photo_upload_title));
        // Clicks stay bound until destroy and are throttled to the first one per second, so rapid
        // taps open only one sheet.
        RxView.clicks(findViewById(R.id.btn_upload))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        // Global is initialised before the sheet, ahead of any camera launch that
                        // reads Global.NATIVE_CAMERA_CACHE.
                        Global.init(getApplicationContext());
                        showPickerDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册返回
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // the app's album hands over the pictures picked
            ArrayList<AlbumFile> images = data.getParcelableArrayListExtra("images");
            // When AlbumActivity returned its list, the review starts with it and the URI path
            // below is skipped.
            if (images != null) {
                startActivity(PhotoReviewActivity.newIntent(this, images));
                return;
            }
            // Fallback for results that carry only a URI; without one nothing happens.
            if (data.getData() == null) return;
            Tip.createLoadingDialog(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {

                @Override
                public void onFailed(String error) {
                    Tip.dismissLoading();
                }

                @Override
                public void onSuccess(List<File> imgFiles) {
                    ArrayList<AlbumFile> photos = new ArrayList<>();
                    AlbumFile albumFile = new AlbumFile();
                    // Only the first file delivered by SystemAPI is wrapped and passed to the
                    // review.
                    albumFile.setPath(imgFiles.get(0).getPath());
                    photos.add(albumFile);
                    startActivity(PhotoReviewActivity.newIntent(PictureToLoadStockActivity.this, photos));
                    // The loading dialog is dismissed after the review starts; the failure
                    // callback dismisses it too.
                    Tip.dismissLoading();
                }
            });
            //相机返回
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Nothing starts unless the camera wrote the file named in launchCamera.
            if (cameraFile != null && cameraFile.exists()) {
                ArrayList<AlbumFile> photos = new ArrayList<>();
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(cameraFile.getPath());
                photos.add(albumFile);
                startActivity(PhotoReviewActivity.newIntent(this, photos));
            }
        }
    }
}
