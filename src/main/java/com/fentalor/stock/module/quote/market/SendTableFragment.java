/*
 * Lists the HK IPO entries returned by getDeliveredList in a RecyclerView with dividers. A
 * StateLayout switches between the list, an empty view, an error view and a timeout view. Each
 * load replaces the whole list rather than appending to it, and load-more is marked as having no
 * more data before each request. A load starts when the fragment becomes visible, on load-more, on
 * the state layout's reload and when the host calls refreshData. If the host activity is a
 * LoadingHost, each finished request reports back so the host can stop its refresh indicator.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.api.ipo.response.IpoDelivered;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;

import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class SendTableFragment extends BaseFragment implements Refreshable, OnLoadMoreListener,
        StateLayout.ReloadListener {
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;

    /**
     * Single list shared with the adapter: onNext clears and refills it in place, then notifies
     * the adapter.
     */
    private List data = new ArrayList();
    private SlimAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send_table;
    }

    @Override
    protected void initBaseView(View cashierView) {
        super.initBaseView(cashierView);
        recyclerView = (RecyclerView) cashierView.findViewById(R.id.recycler_view);
        stateLayout = (StateLayout) cashierView.findViewById(R.id.state_layout);
        refreshLayout = (SmartRefreshLayout) cashierView.findViewById(R.id.m_refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity,
                R.drawable.line_divider), true));

        // Pull-down refresh is off because the host activity owns pull-to-refresh. The footer's
        // load-more gesture is the way to reload from inside this fragment.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        stateLayout.setOnReloadListener(this);
        stateLayout.setEmptySrc(R.drawable.ic_empty);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadDeliveredList();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // The adapter is built only the first time the fragment becomes visible, but every time it
        // becomes visible a fresh load starts.
        if (visible && adapter == null) {
            adapter = SlimAdapter.create()
                    .register(R.layout.item_send_table, IpoDelivered.class,
                            (item, injector) -> bindItem(item, injector))
                    .attachTo(recyclerView);
            adapter.updateData(data);
        }
        if (visible) {
            refreshLayout.setNoMoreData(true);
            loadDeliveredList();
        }

    }

    private void loadDeliveredList() {
        new IPOLoader().getDeliveredList("hk").compose(bindToLifecycle()).subscribe(
                new ResponseObserver<BaseResponse<List<IpoDelivered>>>() {

                    @Override
                    public void onError(Throwable tr) {
                        super.onError(tr);
                        // A failure while the network is connected shows the error view; with no
                        // network it shows the timeout view instead.
                        if (NetUtil.isNetWorkConnected(SendTableFragment.this.getContext())) {
                            stateLayout.showErrorView();
                        } else {
                            stateLayout.showTimeoutView();
                        }
                        refreshLayout.finishLoadMore();

                        // The failure is reported to the host so its pull-to-refresh spinner
                        // stops.
                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFailed();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<List<IpoDelivered>> ipoDeliveredBaseResponse) {
                        super.onNext(ipoDeliveredBaseResponse);

                        // A successful response with a non-null list replaces the data, and an
                        // empty list shows the empty view. A failed response or null data shows
                        // the error view, yet onRefreshFinished is still reported to the host
                        // below.
                        if (ipoDeliveredBaseResponse.isSuccess() && ipoDeliveredBaseResponse.getData() != null) {
                            data.clear();
                            data.addAll(ipoDeliveredBaseResponse.getData());
                            adapter.notifyDataSetChanged();
                            if (!data.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showEmptyView();
                            }
                            refreshLayout.setNoMoreData(true);
                        } else {
                            stateLayout.showErrorView();
                        }
                        refreshLayout.finishLoadMore();

                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFinished();
                        }
                    }
                });
    }

    private static void bindItem(IpoDelivered item, IViewInjector injector) {
        // Null items are skipped, which leaves the row's views showing whatever they held before.
        if (item == null) {
            return;
        }

        TextView tvName = (TextView) injector.findViewById(R.id.tv_company_name);
        TextView tvDate = (TextView) injector.findViewById(R.id.tv_apply_date);
        TextView tvState = (TextView) injector.findViewById(R.id.tv_state);
        tvName.setText(Utils.rebuildStringWithNoneEmpty(item.getCompanyName()));
        tvDate.setText(Utils.rebuildStringWithNoneEmpty(item.getPubDate()));
        tvState.setText(Utils.rebuildStringWithNoneEmpty(item.getStatusDesc()));
    }

    @Override
    public void refreshData() {
        // refreshLayout is set only in initBaseView, so a call made before the view exists does
        // nothing.
        if (refreshLayout != null) {
            refreshLayout.setNoMoreData(true);
            loadDeliveredList();
        }
    }

    @Override
    public void onReload() {
        refreshData();
    }
}
