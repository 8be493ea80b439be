/*
 * Lists an album's folders in a full-width popup, one tappable row per folder showing its name and
 * picture count, such as "Camera (12)". The rows sit in a vertical LinearLayout inside a white
 * ScrollView, so a long folder list can scroll within the popup. A tap hands that row's folder to
 * the listener, and nothing in the popup dismisses it itself.
 */
package com.fentalor.stock.module.quote.search.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.utils.DensityUtil;
import com.yx.basic.common.album.data.AlbumFolder;

import java.util.List;

/**
 * The album's folders under its title, each with its number of pictures; a tap picks the folder.
 */
public class AlbumFolderPop extends PopupWindow {

    public interface OnFolderSelectListener {
        void onFolderSelected(AlbumFolder folder);
    }

    public AlbumFolderPop(Activity activity, List<AlbumFolder> folders, OnFolderSelectListener listener) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(14.0F);
        // Rows follow the order of the given list, and an empty list gives an empty popup.
        for (AlbumFolder folder : folders) {
            TextView row = new TextView(activity);
            row.setText(folder.getName() + " (" + folder.getAlbumFiles().size() + ")");
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> listener.onFolderSelected(folder));
            list.addView(row);
        }
        ScrollView content = new ScrollView(activity);
        content.setBackgroundColor(0xFFFFFFFF);
        content.addView(list);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
