/*
 * Abstract base for a watchlist stock list that keeps its sort, list mode and name/code mode in
 * step with the shared OptStockManager. It reads the group from its arguments and the current sort
 * from the manager, registers itself as a manager listener in initBaseView and unregisters in
 * onDestroy. Menu actions push sort changes to the manager, and onSortChanged updates the menu and
 * either re-sorts the list in place or calls the subclass's loadData. It also observes icon
 * LiveData and two bus events that switch the adapter's list mode and name/code mode.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.views.OptStockMenu;
import com.fentalor.stock.module.quote.optional.views.OptStockPopupMenu;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.utils.OptSortUtil;

import optstock.OptStockController;
import optstock.OptStockManager;

import events.OptStockEvent;
import events.QuoteEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptStockFragment extends BaseFragment implements OptStockManager.OptStockListener {
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected OptStockAdapter adapter;
    /**
     * Held by reference, so refreshSort sorts this list in place before notifying the adapter.
     */
    protected List stocks = new ArrayList();
    protected int selectedIndex = -1;
    /**
     * Both modes are read once when the fragment is created; the change handlers compare incoming
     * values against them to skip updates that change nothing.
     */
    protected int listMode = OptListAction.getOptListMode();
    protected int sortType;
    protected int sortOrder;
    protected int sortKey;
    protected int nameCodeMode = OptListAction.getOptListNameCodeMode();
    public int groupId;
    protected String groupName;
    protected OptStockPopupMenu defaultHeaderHelper;
    protected OptStockController optStockController;
    protected ObservableEmitter emitter;
    protected OptStockMenu menu;

    /**
     * Subclasses fetch and show their data here; refreshSort calls it whenever the sort order is
     * 0.
     */
    protected abstract void loadData();

    /**
     * Icon results that arrive before a subclass has set the adapter are dropped.
     */
    private void submitStocks(List stocks) {
        if (adapter != null) {
            adapter.setStockIcons(stocks);
        }
    }

    /**
     * Left empty here; the menu's refresh callback forwards to it, so subclasses override it to
     * react.
     */
    public void onRefresh() {

    }

    private void refreshOptStocks() {
        OptStockManager.getInstance().refreshStocks();
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Arguments are optional; without them groupName stays null and groupId stays 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupName = arguments.getString("group_name");
            groupId = arguments.getInt("group_id");
        }
        // The sort state comes from the manager rather than the arguments, so each list opens with
        // the sort the manager currently holds.
        sortType = OptStockManager.getInstance().getSortType();
        sortOrder = OptStockManager.getInstance().getSortOrder();
        sortKey = OptStockManager.getInstance().getSortKey();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_optional_stock;
    }

    protected void refreshSort() {
        // Order 0 reloads through loadData; any other order sorts the existing list in memory by
        // order, type and group, and then redraws the adapter.
        if (sortOrder == 0) {
            loadData();
        } else {
            OptSortUtil.sortStockByRankIndex(stocks, sortOrder, sortType, groupId);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initBaseView(View mRoot) {
        super.initBaseView(mRoot);
        // The listener registered here is removed in onDestroy. The menu must be looked up before
        // initMenu uses it.
        OptStockManager.getInstance().addListener(this);
        menu = mRoot.findViewById(R.id.opt_stock_menu);
        initMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OptStockManager.getInstance().removeListener(this);
    }

    protected void onEmptyClick() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // observeStreams needs getViewLifecycleOwner, which is only available once the view
        // exists.
        observeStreams();
    }

    private void initMenu() {
        // The menu is seeded with the sort read in getBundleData.
        menu.setSortLike(sortType, sortOrder, sortKey);
        menu.setMenuCallback(new OptStockMenu.MenuCallback() {

            @Override
            public void onRefresh() {
                BaseOptStockFragment.this.onRefresh();
            }

            @Override
            public void onSortTypeClick() {
                // Switching from another sort type to type 0 always starts at order 2. Repeated
                // clicks on type 0 then run 0→2→1→0; for example, two clicks starting at 2 give 1
                // and then 0, and order 0 makes refreshSort call loadData.
                if (sortType != 0) {
                    sortType = 0;
                    sortOrder = 2;
                    OptStockManager.getInstance().updateSort(sortType, sortOrder, sortKey);
                } else {
                    // Cycle the sort order
                    if (sortOrder == 0) {
                        sortOrder = 2;
                    } else if (sortOrder == 2) {
                        sortOrder = 1;
                    } else {
                        sortOrder = 0;
                    }
                    OptStockManager.getInstance().updateSort(sortType, sortOrder, sortKey);
                }
            }

            @Override
            public void onSortKeyChanged(int sortKey) {
                // Only the key is sent to the manager; the local sortKey field is assigned in
                // onSortChanged.
                OptStockManager.getInstance().updateSortKey(sortKey);
            }

            @Override
            public void onSortOrderChanged(int sortOrder) {
                // The parameter hides the field, so the local sortOrder is not changed here.
                OptStockManager.getInstance().updateSort(sortType, sortOrder, sortKey);
            }

            @Override
            public void onLandscapeClick() {
                // The extras use the same keys that getBundleData reads, so the landscape screen
                // opens on the same group.
                startActivity(new Intent(getActivity(), OptStockListLandActivity.class)
                        .putExtra("group_name", groupName)
                        .putExtra("group_id", groupId));
            }

            @Override
            public void onEditClick() {
                // A logged-out user gets a confirm dialog whose confirm action starts login; the
                // cancel action is null, so cancelling only closes the dialog.
                if (!SingleManager.getUserInfo().isLogin()) {
                    Tip.showConfirmDialog(getActivity(), "", mActivity.getString(R.string.pls_login),
                            mActivity.getString(R.string.login), this::startLoginForResult,
                            mActivity.getString(R.string.next_time), null, true);
                } else {
                    OptStockEditActivity.start(mActivity);
                }
            }

            @Override
            public void onRefreshStocks() {
                resetFragmentData(BaseOptStockFragment.this);
            }

            private void startLoginForResult() {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                ((BaseActivity) mActivity).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                    onLoginResult(activity, requestCode, resultCode, data);
                });
            }

            // Opens the editor once the user has logged in
            private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                // The login state is checked again instead of the result code, so backing out of
                // login leaves the editor closed.
                if (SingleManager.getUserInfo().isLogin()) {
                    OptStockEditActivity.start(mActivity);
                }
            }
        });

        menu.setMGroupId(groupId);

    }


    @Override
    protected boolean keepContentView() {
        return true;
    }

    private void observeStreams() {
        // Tied to the view lifecycle owner, so the observer is removed when the view is destroyed,
        // not when the fragment is.
        SingleManager.getOptStockManager().getStocksIconResult().observe(getViewLifecycleOwner(), this::submitStocks);

        // Both bus subscriptions end at the fragment's DESTROY_VIEW event and deliver on the main
        // thread, because their handlers touch the menu and adapter.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockEvent.class, FragmentEvent.DESTROY_VIEW)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {

                    @Override
                    public void onNext(Object obj) {
                        onOptStockEvent((OptStockEvent) obj);

                    }

                    public void onOptStockEvent(OptStockEvent event) {
                        onListModeChanged(event.getListMode());
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, QuoteEvent.class, FragmentEvent.DESTROY_VIEW)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver() {

                    @Override
                    public void onNext(Object o) {
                        onQuoteEvent((QuoteEvent) o);
                    }

                    public void onQuoteEvent(QuoteEvent event) {
                        setNameCodeMode(event.getNameCodeMode());
                    }
                });
    }

    /**
     * Static entry point used by the menu callback to reach the private refreshOptStocks.
     */
    static void resetFragmentData(BaseOptStockFragment f) {
        f.refreshOptStocks();
    }

    @Override
    public void onListModeChanged(int mode) {
        // The early return keeps repeated events from rebuilding the menu and adapter.
        if (mode == listMode) {
            return;
        }
        listMode = mode;
        menu.updateListMode(mode);
        adapter.setListMode(listMode);
    }

    public void setNameCodeMode(int nameCodeMode) {
        if (nameCodeMode == this.nameCodeMode) {
            return;
        }
        this.nameCodeMode = nameCodeMode;
        adapter.setNameCodeMode(nameCodeMode);
    }

    @Override
    public void onSortChanged(int sortType, int sortOrder, int sortKey) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        this.sortKey = sortKey;
        menu.setSortLike(sortType, sortOrder, sortKey);

        if (isShowing()) {
            adapter.setSortKey(sortKey);
            refreshSort();
        }
    }

    protected void requestRefresh() {
        OptStockManager.getInstance().requestRefresh();
    }

}
