/*
 * Compact variant of MonitorHoldFrag: it turns off refresh and load-more, sets a span count of 4
 * on a transparent list, hides both the list title and the parent's header view, and supplies
 * MonitorOptAdapter.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorHoldFrag;
import com.fentalor.stock.module.quote.optional.adapter.MonitorOptAdapter;
import com.fentalor.stock.utils.ResUtils;

import java.util.List;

public class MonitorSmallHoldFragment extends MonitorHoldFrag {

    @Override
    protected void initBaseView(View mRoot) {
        // super runs first so the refreshLayout, recyclerView and headerView fields used below are
        // already set.
        super.initBaseView(mRoot);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        setSpanCount(4);
        recyclerView.setBackgroundColor(ResUtils.getTopColor(R.color.transparent));
        mRoot.findViewById(R.id.recycler_view_title).setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }


    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List data) {
        // Wraps the parent's data list, so updates the parent makes to it show here.
        return new MonitorOptAdapter(context,data);
    }
}
