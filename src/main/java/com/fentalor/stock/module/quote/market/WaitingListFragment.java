/*
 * Lists the IPOs of list type 1 for the signed-in account and reloads them each time the page
 * becomes visible. The data list is handed to the adapter once in initBaseView; refreshData later
 * refills that same list in place and only notifies the adapter. When the hosting activity
 * implements LoadingHost, each response reports back so the host's refresh indicator can stop:
 * onRefreshFinished after any emitted response, and onRefreshFailed after a stream error.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import observer.ResponseObserver;

/**
 * The IPOs whose subscription has closed and that wait for their listing day (IPO list type 1).
 */
public class WaitingListFragment extends BaseFragment implements Refreshable {
    /**
     * Only refreshData changes this list, and it clears it before refilling, so rows are replaced
     * rather than appended.
     */
    private final List<IPO> data = new ArrayList<>();
    private SlimAdapter adapter;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send_table;
    }

    @Override
    protected void initBaseView(View view) {
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.m_refreshLayout);
        // This page's own pull-to-refresh and load-more are switched off. Refreshing comes from
        // visibility, the reload button or an outside Refreshable caller.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        stateLayout.setEmptySrc(R.drawable.ic_empty);
        stateLayout.setOnReloadListener(this::refreshData);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = SlimAdapter.create()
                .register(R.layout.item_send_table, IPO.class, (ipo, injector) -> injector
                        .text(R.id.tv_company_name, Utils.rebuildStringWithNoneEmpty(ipo.getStockName()))
                        .text(R.id.tv_apply_date, Utils.rebuildStringWithNoneEmpty(ipo.getLatestEndtime()))
                        .text(R.id.tv_state, Utils.rebuildStringWithNoneEmpty(ipo.getLabelStatusName())))
                .attachTo(recyclerView);
        adapter.updateData(data);
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Every time the page is shown it loads again, so switching back to the tab brings fresh
        // results.
        if (isVisible) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        // A visibility change or an outside refresh can come before initBaseView; without the
        // views, the request is skipped.
        if (stateLayout == null) {
            return;
        }
        new IPOLoader().getIPOList(new IPOListRequest(AccountManager.getAccountId(), 1))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<IPO>>>() {
                    @Override
                    public void onNext(BaseResponse<List<IPO>> response) {
                        // A failed response or null data keeps the previous rows but shows the
                        // error view. A successful but empty list shows the empty view.
                        if (response.isSuccess() && response.getData() != null) {
                            data.clear();
                            data.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            if (data.isEmpty()) {
                                stateLayout.showEmptyView();
                            } else {
                                stateLayout.showSuccessView();
                            }
                        } else {
                            stateLayout.showErrorView();
                        }
                        // The host hears onRefreshFinished even when the response was
                        // unsuccessful; onRefreshFailed is sent only for stream errors.
                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFinished();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        stateLayout.showErrorView();
                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFailed();
                        }
                    }
                });
    }
}
