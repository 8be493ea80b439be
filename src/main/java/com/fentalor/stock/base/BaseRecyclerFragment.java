/*
 * Supplies a layout with a state view, a refresh layout and a list, and binds the three fields in
 * initBaseView. Subclasses fill the list and switch the state view through the show methods. Those
 * methods need initBaseView to have run first, or stateLayout is still null.
 */
package com.fentalor.stock.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;

/**
 * A page with one pull-to-refresh list inside a state view (content, empty, error, no network).
 */
public class BaseRecyclerFragment extends BaseFragment {
    protected StateLayout stateLayout;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    protected void showContent() {
        stateLayout.showSuccessView();
    }

    protected void showEmpty() {
        stateLayout.showEmptyView();
    }

    protected void showError() {
        stateLayout.showErrorView();
    }

    /**
     * A missing network is shown with the state view's timeout page.
     */
    protected void showNoNetwork() {
        stateLayout.showTimeoutView();
    }

    protected void setEmptyText(int res) {
        stateLayout.setEmptyText(res);
    }
}
