/*
 * Shows the images passed through newIntent in a swipeable pager for preview. The complete button
 * finishes with RESULT_OK and no data. AlbumActivity answers that by returning its own adapter
 * selection, so this screen only confirms and never changes what was picked.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.GalleryAdapter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.MyViewPager;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    private ArrayList images;
    private TitleBar titleBar;
    private TextView completeView;
    private MyViewPager viewPager;

    private void onCompleteClicked(View view) {
        // No intent is attached; the caller keeps the selection itself.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Writes the "images" extra that initBaseView reads back to fill the pager.
     */
    public static Intent newIntent(Context context, ArrayList images) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("images", images);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // The list read here is passed straight to GalleryAdapter as the pager's pages.
        images = getIntent().getParcelableArrayListExtra("images");
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getTopString(R.string.common_preview));
        completeView = findViewById(R.id.tv_complete);
        completeView.setOnClickListener(view -> onCompleteClicked(view));
        viewPager = findViewById(R.id.v_viewpager);
        viewPager.setAdapter(new GalleryAdapter(images, this));
    }
}
