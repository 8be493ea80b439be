/*
 * Shows one watchlist group, passed in through newInstance, as a pull-to-refresh list of stocks
 * with live quotes. initBaseView builds the views, hands touches to ItemClickHandler and creates
 * an Observable whose emitter is kept in the emitter field, so pushed realtime quotes reach the
 * main thread and redraw one row. While the fragment is visible, quoteListener is registered with
 * the opt-stock manager and the list is reloaded. loadData reads the group's stocks from the
 * manager, applies smart or rank sorting and hands the result to the adapter. Bus events for
 * quotes, group changes and user changes trigger reloads or update the permission notice, and
 * move-to-top and delete write back to the manager before reloading.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NoticeBarCloseHelper;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import events.GroupChangedEvent;
import events.OptQuoteEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.Collections;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class OptStockFragment extends BaseOptStockFragment implements
    OnRefreshListener {

  private View bottomLine;
  private OptionQuoteGuideView guideView;

  /**
   * Held in a field so that onVisibleChange registers and unregisters the same listener instance.
   */
  private final OnQuoteReceivedListener quoteListener = streams -> onQuoteStreamReceived(streams);
  private NotificationBar noticeBar;

  public OptStockFragment() {
  }

  public static OptStockFragment newInstance(int groupId, String groupName) {
    OptStockFragment fragment = new OptStockFragment();
    Bundle args = new Bundle();
    // Group name and id travel in the arguments bundle, which Android keeps when the fragment is
    // re-created.
    args.putString("group_name", groupName);
    args.putInt("group_id", groupId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Static bridges that let ItemClickHandler reach these private methods.
   */
  static void showDeleteConfirmStatic(OptStockFragment fragment) {
    fragment.showDeleteConfirm();
  }

  static void moveStockToTopStatic(OptStockFragment fragment) {
    fragment.moveStockToTop();
  }

  static void showPermissionDialogStatic(OptStockFragment fragment, boolean isAuth) {
    fragment.showPermissionDialog(isAuth);
  }

  @Override
  protected void initBaseView(View view) {
    super.initBaseView(view);
    if (groupId == 3) {
      view.findViewById(R.id.powered_divider).setVisibility(View.GONE);
      view.findViewById(R.id.powered_tv).setVisibility(View.GONE);
    }

    refreshLayout = view.findViewById(R.id.refresh_layout);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setEnableLoadMore(false);
    guideView = view.findViewById(R.id.v_account_guide);
    bottomLine = view.findViewById(R.id.line_bottom);
    recyclerView = view.findViewById(R.id.recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Keeps up to 30 recycled holders of view type 0. Removing the item animator stops each quote
    // push's notifyItemChanged from animating the row.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
    recyclerView.setItemAnimator(null);

    adapter = new OptStockAdapter(getActivity(), groupId);
    adapter.setListMode(listMode);
    adapter.setDataList(stocks);
    recyclerView.setAdapter(adapter);

    recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(),
        recyclerView, new ItemClickHandler(this)));


    // Bridges push quotes to the UI: setQuoteEmitter stores the emitter, onQuoteStreamReceived
    // feeds it, and rows update on the main thread until DESTROY. Errors are only logged.
    Observable.create((ObservableOnSubscribe<RealtimeStream>) emitter
        -> setQuoteEmitter(emitter)).compose(this.bindUntilEvent(FragmentEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(quote -> onRealtimeQuote(quote), e -> logLoadError(e));

    noticeBar = view.findViewById(R.id.option_notice_bar);
    noticeBar.setMarqueeMaxLine(1);
    noticeBar.setOnMarqueeListener(new NotificationBar.MarqueeListener() {
      @Override
      public void onClick(Object bean, int position) {
        onMarqueeItemClick((NotificationBar.MarqueeItem) bean, position);
      }
      @Override
      public void onClose(Object bean, int position) {
        // Here this is the anonymous listener, not the fragment.
        NoticeBarCloseHelper.onClose(this, bean, position);
      }
      public void onMarqueeItemClick(NotificationBar.MarqueeItem item, int position) {
        if (item.getType() == 3) {
          showPermissionDialog(true);
        }
      }
    });
  }

  private void logLoadError(Throwable e) {
    YXLog.e(TAG, e);
  }

  private void onQuoteStreamReceived(DomainModelStream stream) {
    // Null or request-sourced streams redraw the whole list via a post to the UI thread.
    // Push-sourced realtime streams update a single row through the emitter, and are dropped if
    // the emitter is not set yet. Other streams are ignored.
    if (stream == null || stream.isRequestSource()) {
      // 请求返回时，更新列表
      recyclerView.post(() -> refreshListOrNotify());
    } else if (stream.isPushSource() && stream instanceof RealtimeStream) {
      if (emitter != null) {
        emitter.onNext(((RealtimeStream) stream));
      }
    }
  }

  private void setQuoteEmitter(ObservableEmitter<RealtimeStream> emitter) {
    this.emitter = emitter;
  }

  private void onRealtimeQuote(RealtimeStream quoteInfo) {
    // Only the first info's stock id is used to find the row to redraw.
    adapter.notifyItemChanged(adapter.indexOfStock(quoteInfo.getInfos().get(0).getStock().getId()));
  }

  private void showPermissionDialog(boolean isAuth) {
    // After UserUtil reports back, the account guide is refreshed and a pull refresh starts after
    // a 1000 ms delay.
    UserUtil.refreshQuoteAuth(mActivity, isAuth, bindToLifecycle(), given -> refreshAfterAccountChange(given));
  }

  private void refreshAfterAccountChange(Object given) {
    updateAccountGuide();
    refreshLayout.autoRefresh(1000);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SingleManager.getRxBus().toAutoLifecycleObservable(this, OptQuoteEvent.class)
        .subscribe(new NextObserver() {
          @Override public void onNext(Object obj) {
            onOptQuoteEvent(((OptQuoteEvent)obj));
          }
          public void onOptQuoteEvent(OptQuoteEvent opt) {
            // Quote events only reload the list while this page is showing.
            if (isShowing()) {
              loadData();
            }
          }
        });

    SingleManager.getRxBus().toAutoLifecycleObservable(this, GroupChangedEvent.class)
        .subscribe(new NextObserver() {
          @Override public void onNext(Object obj) {
            onGroupChanged(((GroupChangedEvent)obj));
          }
          public void onGroupChanged(GroupChangedEvent changedEvent) {
            // Events whose source is this class name, as posted by removeStockFromGroup, are
            // ignored because that method already reloads the list.
            if (isShowing() && !OptStockFragment.class.getName().equals(changedEvent.getSource())) {
              loadData();
            }
          }
        });

    SingleManager.getRxBus()
        .toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NextObserver() {
          @Override public void onNext(Object obj) {
            onNext(((UserManager.UserChangeEvent)obj));
          }
          public void onNext(UserManager.UserChangeEvent tEvent) {
            refreshPermissionState();
          }
        });
  }

  private void updateAccountGuide() {
    // Only group ids below 3, and 6, have an account guide; the bottom line follows the guide's
    // visibility after refresh.
    if (groupId < 3 || groupId == 6) {
      guideView.resetFlip();
      guideView.refresh(groupId);
      if (guideView.getVisibility() == View.VISIBLE) {
        bottomLine.setVisibility(View.VISIBLE);
      } else {
        bottomLine.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 刷新权限失效状态
   */
  private void refreshPermissionState() {
    // Group 0 checks the hk, us and usoption kick-outs together, while groups 1, 2 and 6 each
    // check one market; other groups return without touching the notice.
    boolean isKickEntry = groupId == 0
        || groupId == 1
        || groupId == 2
        || groupId == 6;
    //判断用户是否被踢出
    if (!isKickEntry) return;

    boolean isKickOutHk = SingleManager.getUserInfo().isPermissionKickOut("hk");
    boolean isKickOutUs = SingleManager.getUserInfo().isPermissionKickOut("us");
    boolean isKickOutUsOption = SingleManager.getUserInfo().isPermissionKickOut("usoption");

    boolean isAllBlock = groupId == 0 && (isKickOutHk || isKickOutUs || isKickOutUsOption);
    boolean isHkBlock = groupId == 1 && isKickOutHk;
    boolean isUsBlock = groupId == 2 && isKickOutUs;
    boolean isUsOptionBlock = groupId == 6 && isKickOutUsOption;
    // The US, option and all-group blocks also need the value-2 bit of the extend status, while an
    // hk block in group 1 is enough on its own. For example, group 2 with a us kick-out shows the
    // notice when the status is 3, but not when it is 1.
    boolean isBmpQuoteExpire = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
    boolean isUsAndOptExpire = (isUsBlock || isUsOptionBlock || isAllBlock)
        && isBmpQuoteExpire;

    boolean isPermissionBlock = isHkBlock || isUsAndOptExpire;

    //权限过期 && 整个点踢才展示重连
    UserUtil.showPermissionNotice(noticeBar, isPermissionBlock);

  }

  @Override protected void onVisibleChange(boolean visible) {
    // Pairs listener registration with visibility, so pushes only reach the list while it is
    // shown.
    if (visible) {
      updateAccountGuide();
      loadData();
      refreshPermissionState();
      SingleManager.getOptStockManager().registerOptListener(quoteListener);

      UserUtil.fetchBmpQuoteToken();
    } else {
      guideView.getMarquee().stopFlipping();
      SingleManager.getOptStockManager().unRegisterOptListener(quoteListener);
    }
  }

  @Override protected void loadData() {
    // The list is built inside the Observable, composed with RxSchedulers.io_main and bound to the
    // lifecycle; smart sort orders it by market before delivery.
    Observable.create((ObservableOnSubscribe<List<Stock>>) emitter -> {
      List<Stock> stockList = SingleManager.getOptStockManager().getStocks(groupId);
      if (SingleManager.getOptStockManager().isSmartSort()) {
        Collections.sort(stockList, OptSortUtil::sortByMarket);
      }

      emitter.onNext(stockList);
      emitter.onComplete();
    }).compose(RxSchedulers.io_main())
        .compose(bindToLifecycle())
        .subscribe(new NextObserver() {
      @Override public void onNext(Object obj) {
        onStocksLoaded(((List<Stock>)obj));
      }
      public void onStocksLoaded(List<Stock> stockList) {
        stocks = stockList;
        adapter.setSortKey(sortKey);
        // A nonzero sortOrder re-sorts by rank index after any smart sort, so the rank order is
        // the one shown.
        if (sortOrder != 0) {
          OptSortUtil.sortStockByRankIndex(stocks, sortOrder, sortType);
        }

        adapter.setDataList(stocks);

        //stat the user to watch watchlist
        trackWatchlistAccess();
      }
    });
  }

  private void trackWatchlistAccess() {
    // Tracks an access only when isPayPreTimes is on and the list holds at least one HK stock. The
    // event name depends on the group: 0 is ALL, 1 is HK, and every other group is customise.
    if (!SingleManager.getFeatureStrategy().isPayPreTimes()) {
      return;
    }

    boolean hasHkStock = false;
    for (Stock stock: (List<Stock>) stocks) {
      if (stock.isHKStock()) {
        hasHkStock = true;
      }
    }
    if (!hasHkStock) {
      return;
    }

    String trackName = "Watchlist-customise";
    if (groupId == 0) {
      trackName = "Watchlist-ALL";
    } else if (groupId == 1) {
      trackName = "Watchlist-HK";
    }
    QuoteAccessTracker.INSTANCE.track(trackName);
  }

  @Override protected void onSkinChanged(boolean isNight) {
    updateAccountGuide();
  }

  @Override public void onRefresh(RefreshLayout layout) {
    // Restarts quote fetching, fetches icons only in list mode 2, and ends the spinner after a
    // fixed 1000 ms whether or not data has arrived.
    SingleManager.getOptStockManager().startOptQuote(false);
    if (listMode == 2) {
      SingleManager.getOptStockManager().startGetStockIcon();
    }
    refreshLayout.postDelayed(()->finishListRefresh(), 1000L);
    trackWatchlistAccess();
  }

  @Override public void onRefresh() {
    trackWatchlistAccess();
  }

  private void finishListRefresh() {
    refreshLayout.finishRefresh();
  }

  private void moveStockToTop() {
    // The bounds check covers a stale selectedIndex after the list changed. The stock moves to
    // index 0, the new order is saved to the manager, and then the list is reloaded.
    if (!stocks.isEmpty() && selectedIndex >= 0 && selectedIndex < stocks.size()) {
      Stock stock = (Stock) stocks.remove(selectedIndex);
      Tip.showShortToast(String.format(mActivity.getString(R.string.stock_toTop),stock.getName()));
      stocks.add(0, stock);
      SingleManager.getOptStockManager().resetStocks(groupId, stocks);
      loadData();
      adapter.notifyDataSetChanged();
    }
  }

  private void refreshListOrNotify() {
    if (sortOrder != 0) {
      refreshSort();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  private void showDeleteConfirm() {
    // Group ids below 11 use the all-group delete message; the others use the optional-stock
    // message.
    int descRes = groupId < 11
        ? R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock;
    Tip.showCancelableConfirm(mActivity,
        ResUtils.getTopString(descRes),
        () -> removeStockFromGroup(),
        () -> emptyAction());
  }

  private void removeStockFromGroup() {
    // Returns silently if the list shrank after the long press and the stored index is out of
    // range.
    if (selectedIndex < 0 || selectedIndex >= stocks.size()) {
      return;
    }
    Stock stock = (Stock) stocks.remove(selectedIndex);
    SingleManager.getOptStockManager().removeStock(groupId, stock);
    loadData();
    //THIS IS IMPORTANT, USED FOR OTHER PAGE BY CHANGING PAGE
    SingleManager.getRxBus().post(new GroupChangedEvent(OptStockFragment.class.getName()));
  }

  private static void emptyAction() {}
}
