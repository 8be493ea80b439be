/*
 * Lets the user browse device images folder by folder in a three-column grid and hand a selection
 * back to the caller under the "images" extra. Folders are read off the main thread when the
 * activity is created, and the first folder fills the grid and the title. Tapping the title opens
 * a drop-down of folders, and picking one swaps the grid contents. In choice mode a selection
 * opens GalleryActivity, and the selection is returned only when that preview finishes with
 * RESULT_OK. Otherwise a bottom bar shows the selected count and a confirm button that returns the
 * selection directly.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.AlbumAdapter;
import com.fentalor.stock.module.quote.search.view.AlbumFolderPop;
import com.fentalor.stock.utils.DensityUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.album.MediaReader;
import com.yx.basic.common.album.data.AlbumFolder;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity {

    /**
     * Tags the GalleryActivity launch so that onActivityResult can pick out the preview's answer.
     */
    private final int REQUEST_CODE = 100;
    /**
     * Read from the "choice_mode" extra, which defaults to true. It decides between
     * preview-then-return and the count-and-confirm bottom bar.
     */
    public boolean choiceMode;
    public int maxSize = 1;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private AlbumFolderPop folderPop;
    private AlbumAdapter adapter;
    private TextView countView;
    private View confirmView;
    /**
     * Starts empty and is replaced by the loaded list. The folder popup receives whatever list is
     * held here when it is first opened.
     */
    private ArrayList folders = new ArrayList();

    /**
     * Called by the adapter with the current selection. In choice mode it opens the preview;
     * otherwise it only refreshes the bottom bar.
     */
    private void onAlbumsSelected(ArrayList albums) {
        if (choiceMode) {
            Intent intent = GalleryActivity.newIntent(this, albums);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            updateCount(albums.size());
        }
    }

    private void onFolderSelected(AlbumFolder folder) {
        // The count is zeroed before the grid data is swapped, so the bottom bar does not keep a
        // number from the previous folder.
        updateCount(0);
        titleBar.setTitle(folder.getName());
        adapter.setData(folder.getAlbumFiles());
        folderPop.dismiss();
    }

    private void showFolderPop() {
        // The popup is built on the first opening and reused afterwards, along with its two
        // listeners.
        if (folderPop == null) {
            folderPop = new AlbumFolderPop(this, folders,
                    folder -> onFolderSelected(folder));
            folderPop.setOnDismissListener(() -> onFolderPopDismissed());
        }
        folderPop.showAsDropDown(titleBar);
    }

    /**
     * Requires a non-empty list, which loadAlbums ensures by filtering. It also requires that
     * titleBar and adapter were already set in initBaseView.
     */
    private void setFolders(ArrayList folders) {
        this.folders = folders;
        titleBar.setTitle(((AlbumFolder) folders.get(0)).getName());
        adapter.setData(((AlbumFolder) this.folders.get(0)).getAlbumFiles());
    }

    private static boolean isNotEmpty(ArrayList folders) {
        return folders != null && folders.size() > 0;
    }

    private void onFolderPopDismissed() {
        // Clears the title's selected state 100 ms after the popup closes, so the next title tap
        // starts from unselected and opens the popup again.
        titleBar.getTitleView().postDelayed(() -> resetTitleArrow(), 100);
    }

    private void onTitleClicked(View view) {
        // The title's selected state serves as the open flag. A tap from unselected opens the
        // popup; a tap from selected only clears the flag.
        titleBar.getTitleView().setSelected(!titleBar.getTitleView().isSelected());
        if (titleBar.getTitleView().isSelected()) {
            showFolderPop();
        }
    }

    private void resetTitleArrow() {
        titleBar.getTitleView().setSelected(false);
    }

    private void onConfirmClicked(View view) {
        returnResult();
    }

    private void returnResult() {
        // The result always carries the adapter's selected files, whichever mode led here.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", adapter.getSelectedFiles()));
        finish();
    }

    private void loadAlbums() {
        MediaReader reader = new MediaReader(this, null, null, null, false);
        // Reading runs on the io scheduler and results arrive on the main thread. bindUntilEvent
        // stops delivery after destroy, and null or empty lists are dropped, so the default "all
        // photos" title stays.
        Observable.fromCallable(() -> reader.getAllImage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(folders -> isNotEmpty(folders))
                .subscribe(folders -> setFolders(folders));
    }

    private void bindListeners() {
        adapter.setOnSelectListener(albums -> onAlbumsSelected(albums));
        confirmView.setOnClickListener(view -> onConfirmClicked(view));
        titleBar.getTitleView().setOnClickListener(view -> onTitleClicked(view));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        choiceMode = getIntent().getBooleanExtra("choice_mode", true);
        // maxSize defaults to 1 and is passed to the adapter together with choiceMode.
        maxSize = getIntent().getIntExtra("maxSize", 1);
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getTopString(R.string.common_all_photo));
        titleBar.getTitleView().setCompoundDrawablePadding(DensityUtil.dp2px(7.0F));
        ResUtils.setRightDrawableSized(this, titleBar.getTitleView(), R.drawable.selector_album_more,
                DensityUtil.dp2px(11.0F), DensityUtil.dp2px(6.0F));
        recyclerView = findViewById(R.id.layout_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AlbumAdapter(null, this, choiceMode, maxSize, null);
        recyclerView.setAdapter(adapter);
        countView = findViewById(R.id.tv_count);
        confirmView = findViewById(R.id.layout_confirm);
        // In choice mode the bottom bar is hidden, because confirmation comes back from the
        // preview instead.
        findViewById(R.id.layout_bottom).setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the preview returns the selection; any other result leaves the user in
        // the album.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            returnResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAlbums();
    }

    /**
     * Example: a count of 3 shows "3" and enables confirm, while 0 hides the label and disables
     * confirm.
     */
    public void updateCount(int count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        confirmView.setEnabled(count > 0);
    }
}
