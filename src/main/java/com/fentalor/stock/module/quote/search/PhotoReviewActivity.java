/*
 * Uploads one picked image to a stock-recognition request and shows the matching stocks, an empty
 * state or an error in one content area. On start it reads the "images" extra, shows a loading
 * view and uploads the first image. scaleImage yields a path, requestStockFromPhoto sends it
 * through UserLoader, and onStockResponse chooses the view to show. The empty and error views
 * carry retryAction, which reopens the camera/album picker. A newly picked photo replaces
 * selectedImages and the same upload runs again, with uploadSelected disposing any earlier
 * subscription first.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.view.PhotoEmptyView;
import com.fentalor.stock.module.quote.search.view.PhotoErrorView;
import com.fentalor.stock.module.quote.search.view.PhotoLoadingView;
import com.fentalor.stock.module.quote.search.view.PhotoStateView;
import com.fentalor.stock.module.quote.search.view.StockResultsView;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PhotoToStockRequest;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.log.YXLog;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PhotoReviewActivity extends BaseActivity {

    // response codes that are shown as an empty result instead of an error
    private final int[] emptyCodes = new int[]{
            910001,
            910002,
            910003,
            910005
    };
    /**
     * Filled from the incoming extra, or replaced by exactly one file after a retry pick; only
     * index 0 is ever uploaded.
     */
    private ArrayList selectedImages = new ArrayList();
    private ViewGroup contentLayout;
    private TitleBar titleBar;
    private PhotoStateView loadingView;
    private PhotoStateView emptyView;
    private PhotoStateView errorView;
    private StockResultsView resultsView;
    /**
     * Set just before the camera launches and checked on the 101 result to locate the captured
     * file.
     */
    private File cameraFile;
    /**
     * Shared by the empty and error views so both offer the same retry: reinitialise Global and
     * show the picker.
     */
    public Runnable retryAction = () -> reloadAndPickImage();
    /**
     * The current upload subscription, kept so that a newer upload can cancel it.
     */
    private Disposable disposable;

    public static Intent newIntent(Context context, ArrayList images) {
        Intent intent = new Intent(context, PhotoReviewActivity.class);
        intent.putExtra("images", images);
        return intent;
    }

    /**
     * Sends the scaled file with a PhotoToStockRequest of "ALL". When no file exists at the path
     * it returns null instead of a source.
     */
    private static ObservableSource<BaseResponse<PhotoToStockResponse>> requestStockFromPhoto(String path) {
        File file = new File(path);
        if (file.exists()) {
            UserLoader loader = new UserLoader();
            return loader.getStockFromPhoto(file, new PhotoToStockRequest("ALL"));
        }
        return null;
    }

    private void onPickerItemSelected(MaterialDialog dialog, View view, int position, CharSequence template) {
        // Positions follow showPicker's list: 0 is the camera, 1 the system image picker (request
        // 100), and 2, cancel, falls to default and does nothing.
        switch (position) {
            case 0:
                // Runs before launchCamera, which builds its target file under
                // Global.NATIVE_CAMERA_CACHE.
                Global.init(getApplicationContext());
                launchCamera();
                break;
            case 1:
                SystemAPI.pickImage(this, 100);
                break;
            default:
                break;
        }
    }

    private void reloadAndPickImage() {
        Global.init(getApplicationContext());
        showPicker();
    }

    /**
     * Receives any failure from scaling or the upload stream, logs both the message and the
     * throwable, then shows the error view.
     */
    private void onLoadError(Throwable e) {
        YXLog.e(TAG, e.getMessage());
        YXLog.e(TAG, e);
        showError();
    }

    private boolean isEmptyCode(int code) {
        // Linear scan of emptyCodes. For example, 910003 gives true and the empty view, while 500
        // gives false and the error view.
        for (int i = 0; i < emptyCodes.length; i++) {
            if (emptyCodes[i] == code) {
                return true;
            }
        }
        return false;
    }

    private void showError() {
        if (errorView == null) {
            errorView = new PhotoErrorView(contentLayout, retryAction);
        }
        errorView.show();
    }

    private void onStockResponse(BaseResponse response) {
        // Success with a non-empty arr_list shows results, and success with an empty list shows
        // the empty view. Success with null data, or any failure, goes on to isEmptyCode: a listed
        // code shows empty and anything else shows the error view.
        if (response.isSuccess() && response.getData() != null) {
            if (Check.isNotEmpty(((PhotoToStockResponse) response.getData()).arr_list)) {
                showResults(((PhotoToStockResponse) response.getData()).arr_list);
            } else {
                showEmpty();
            }
        } else if (isEmptyCode(response.getCode())) {
            showEmpty();
        } else {
            showError();
        }
    }

    private void launchCamera() {
        // The name comes from the current milliseconds. Request 101 matches the camera branch of
        // onActivityResult.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, System.currentTimeMillis() + ".jpg");
        startActivityForResult(AppUtils.buildImageCaptureIntent(this, cameraFile), 101);
    }

    private void showEmpty() {
        // The state views are created on first need against contentLayout and reused on later
        // calls.
        if (emptyView == null) {
            emptyView = new PhotoEmptyView(contentLayout, retryAction);
        }
        emptyView.show();
    }

    private void showPicker() {
        Tip.showBottomListDialog(
                this,
                Arrays.asList(
                        getString(R.string.addstock_photo_take_photo),
                        getString(R.string.addstock_photo_album),
                        getString(R.string.common_cancel)
                ),
                (dialog, view, position, template) -> onPickerItemSelected(dialog, view, position, template),
                false,
                null
        );
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = new PhotoLoadingView(contentLayout);
        }
        loadingView.show();
    }

    private void showResults(List results) {
        // Without MARKET_US support, entries whose market is "us" in any letter case are removed
        // in place from the response list. For example, [hk, US, sh] becomes [hk, sh]. The
        // iterator's remove avoids a ConcurrentModificationException during the loop.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                if ("us".equalsIgnoreCase(((PhotoToStockResponse.ArrListBean) iterator.next()).market)) {
                    iterator.remove();
                }
            }
        }
        if (resultsView == null) {
            resultsView = new StockResultsView(contentLayout);
        }
        resultsView.show();
        resultsView.setData(results);
    }

    public void uploadSelected() {
        // Disposing an earlier upload that is still running keeps its late response from replacing
        // the view for the new picture.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // With no image nothing is sent, and the loading view stays as shown.
        if (selectedImages != null && selectedImages.size() != 0) {
            // Only the first image is scaled, with 2097152 (2 × 1024 × 1024) as the second
            // argument. bindUntilEvent stops callbacks after destroy.
            disposable = ImageUtils.scaleImage(((AlbumFile) selectedImages.get(0)).getPath(), 2097152L)
                    .flatMap(path -> requestStockFromPhoto(path))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(response -> onStockResponse((BaseResponse) response), e -> onLoadError(e));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_review;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // A null extra leaves the list empty, so the upload that follows sends nothing.
        ArrayList images = getIntent().getParcelableArrayListExtra("images");
        if (images != null) {
            selectedImages.addAll(images);
        }
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getTopString(R.string.addstock_photo_result));
        contentLayout = findViewById(R.id.layout_content);
        showLoading();
        uploadSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Results carrying no URI are ignored without showing the loading dialog.
            if (data.getData() == null) return;
            // The loading dialog is dismissed in both the failure and the success callback.
            Tip.createLoadingDialog(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {

                @Override
                public void onFailed(String error) {
                    Tip.dismissLoading();
                }

                @Override
                public void onSuccess(List<File> imgFiles) {
                    AlbumFile albumFile = new AlbumFile();
                    // Only the first returned file is used. The list is cleared so that
                    // uploadSelected picks up the new picture.
                    albumFile.setPath(imgFiles.get(0).getPath());
                    selectedImages.clear();
                    selectedImages.add(albumFile);
                    showLoading();
                    uploadSelected();
                    Tip.dismissLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The upload runs only if the camera actually wrote the file named in launchCamera.
            if (cameraFile != null && cameraFile.exists()) {
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(cameraFile.getPath());
                selectedImages.clear();
                selectedImages.add(albumFile);
                showLoading();
                uploadSelected();
            }
        }
    }
}
