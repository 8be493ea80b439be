/*
 * Compact variant of MonitorAllFrag: after the parent builds its view, it turns off
 * pull-to-refresh and load-more, sets a span count of 4 on a transparent list, hides the list
 * title, and supplies MonitorOptAdapter as the adapter.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorAllFrag;
import com.fentalor.stock.module.quote.optional.adapter.MonitorOptAdapter;
import com.fentalor.stock.utils.ResUtils;

import java.util.List;

public class MonitorSmallAllFragment extends MonitorAllFrag {

    @Override
    protected void initBaseView(View mRoot) {
        // super must run first, because it creates the refreshLayout and recyclerView used below.
        super.initBaseView(mRoot);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        setSpanCount(4);
        recyclerView.setBackgroundColor(ResUtils.getTopColor(R.color.transparent));
        mRoot.findViewById(R.id.recycler_view_title).setVisibility(View.GONE);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List data) {
        // Wraps the same data list the parent passes in, so the parent's updates reach this
        // adapter.
        return new MonitorOptAdapter(context,data);
    }
}
