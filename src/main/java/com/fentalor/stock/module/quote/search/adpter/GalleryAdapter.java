/*
 * Feeds a ViewPager one ImageView per album file. The view is made when the pager asks for a page
 * and removed when the pager lets it go. A null image list gives zero pages.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fentalor.stock.utils.ImageLoader;
import com.yx.basic.common.album.data.AlbumFile;

import java.io.File;
import java.util.List;

/**
 * One full-screen page for each picture of the preview.
 */
public class GalleryAdapter extends PagerAdapter {
    private final List<AlbumFile> images;
    private final Context context;

    public GalleryAdapter(List<AlbumFile> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page view is its own key, since instantiateItem returns the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh view is made on every call. FIT_CENTER scales the whole picture to fit the page
        // without cropping.
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadFileImage(context, new File(images.get(position).getPath()), page);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view undoes the add in instantiateItem; without it, discarded pages would
        // pile up in the container.
        container.removeView((View) object);
    }
}
