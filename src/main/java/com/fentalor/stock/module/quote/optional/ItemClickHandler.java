/*
 * Routes touch events from the watchlist RecyclerView to actions on the owning OptStockFragment,
 * reading and writing its fields directly (selectedIndex, refreshLayout, defaultHeaderHelper,
 * optStockController, stocks). A tap opens either a fund web page or the native stock detail
 * screen. A long press records the row in selectedIndex and shows a popup menu, and the chosen
 * option later acts on that stored index through the fragment's static helpers. Pull-to-refresh is
 * switched off while the popup is open and switched back on by the popup's dismiss callback.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.view.View;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptStockPopupMenu;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.LoginChecker2;
import com.fentalor.stock.utils.tip.Tip;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import optstock.OptStockController;

import java.util.List;

import kotlin.Unit;

import lists.EmptyLists;

class ItemClickHandler implements RecyclerClickListener.ItemClickCallback {

  final OptStockFragment owner;

  ItemClickHandler(OptStockFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onSearchClick() {
    owner.mActivity.startActivity(new Intent(owner.mActivity, SearchActivity.class)
        .putExtra("group_id" , owner.groupId)
        .putExtra("group_name", owner.groupName));
  }

  @Override
  public void onPictureSearchClick() {
    PictureToLoadStockActivity.start(owner.mActivity);
  }

  @Override
  public void onItemLongPress(View view, int position) {
    // selectedIndex is stored before the guard checks, so it changes even when no menu appears;
    // the menu options read this field, not the position argument.
    owner.selectedIndex = position;
    SmartRefreshLayout refreshLayout = owner.refreshLayout;
    // The menu only opens while the refresh layout is idle and sortOrder is 0; otherwise the long
    // press ends here.
    if (refreshLayout.getState() != RefreshState.None) return;
    if (owner.sortOrder != 0) return;

    // Prevents a drag from starting a refresh while the menu is open; enableRefreshAfterPopup
    // turns refresh back on when the popup is dismissed.
    refreshLayout.setEnableRefresh(false);

    // The popup is created once and cached on the fragment, so later long presses and
    // onPopupDismissed use the same instance.
    if (owner.defaultHeaderHelper == null) {
      owner.defaultHeaderHelper = new OptStockPopupMenu(owner.mActivity, optionId -> {
        onPopupMenuSelected(optionId);
      }, false);
      owner.defaultHeaderHelper.setDismissCallback(given -> enableRefreshAfterPopup(given));
    }
    int offsetX = UIUtil.dip2px(21.0F);
    // Negative vertical offset lifts the menu above the stock name by the name's height plus 52dp,
    // and 21dp shifts it right.
    int offsetY = -view.findViewById(R.id.stock_name).getHeight()-UIUtil.dip2px(52.0F);
    owner.defaultHeaderHelper.showAsDropDown(view.findViewById(R.id.stock_name), offsetX, offsetY, 1);
  }

  private void enableRefreshAfterPopup(Object given) {
    owner.refreshLayout.setEnableRefresh(true);
  }

  private void onPopupMenuSelected(int optionId) {
    // Ids 0 to 3 map to move to top, delete, add to group and edit; any other id does nothing.
    switch (optionId) {
      case 0:
        OptStockFragment.moveStockToTopStatic(owner);
        break;

      case 1:
        OptStockFragment.showDeleteConfirmStatic(owner);
        break;

      case 2:
        // Adding to a group needs a logged-in user; otherwise a confirm dialog offers the login
        // page or an empty "next time" action.
        if (SingleManager.getUserInfo().isLogin()) {
          // Built once and kept on the fragment; its selection callback reloads the fragment's
          // list through onStockSelectedForGroup.
          if (owner.optStockController == null) {
            owner.optStockController = new OptStockController((RxAppCompatActivity) owner.mActivity, selected -> onStockSelectedForGroup(selected));
          }
          owner.optStockController.show(owner.adapter.getStock(owner.selectedIndex));
          return;
        }
        Tip.showConfirmDialog(owner.getActivity(), "",
            owner.requireActivity().getString(R.string.pls_login),
            owner.getActivity().getString(R.string.login)
            , () -> openLoginPage()
            , owner.getActivity().getString(R.string.next_time) , () -> emptyCancelAction() , true);
        break;

      case 3:
       OptStockEditActivity.start(owner.getActivity(),
            owner.adapter.getStock(owner.selectedIndex).getId(),
            owner.groupName, owner.groupId);
        break;

      default:
        break;
    }
  }

  private static void emptyCancelAction() {}

  private void openLoginPage() {
    LoginActivity.start(owner.getActivity());
  }

  @Override
  public void onPopupDismissed() {
    // The menu may never have been created if no long press happened yet.
    if (owner.defaultHeaderHelper !=null) {
      owner.defaultHeaderHelper.dismiss();
    }
    owner.onEmptyClick();
  }

  @Override
  public void onListDataChanged() {
    // Requests a refresh, reapplies the current sort key to the adapter, then re-sorts.
    owner.requestRefresh();
    owner.adapter.setSortKey(owner.sortKey);
    owner.refreshSort();
  }

  @Override
  public void onItemClick(View view, int position) {
    Stock stock = (Stock) owner.stocks.get(position);
    if (stock.isOtcFundStock()) {
      //open the otc fund web
      CommonWebViewActivity.start(owner.mActivity, "",
          HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
    } else {
      // The detail screen receives only non-OTC-fund stocks, so the index is looked up again in
      // the filtered list; for example, tapping the third row when only the first row is a fund
      // passes index 1.
      List<Stock> stockList = EmptyLists.filter(owner.stocks, given -> isNotOtcFund((Stock) given));
      LoginChecker2.openStockDetail(owner.mActivity, stockList, stockList.indexOf(stock),
          given -> applyPermissionResult(given));
    }
  }

  private void onStockSelectedForGroup(Stock stock) {
    owner.loadData();
  }

  private static Boolean isNotOtcFund(Stock given) {
    return !given.isOtcFundStock();
  }

  /**
   * Bridges the Kotlin callback from LoginChecker2, passing its boolean to the fragment's
   * permission dialog.
   */
  private Unit applyPermissionResult(Boolean given) {

    OptStockFragment.showPermissionDialogStatic(owner, given);
    return null;
  }
}
