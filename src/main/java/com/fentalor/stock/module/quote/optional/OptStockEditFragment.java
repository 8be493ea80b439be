/*
 * Implements the edit screen for one watchlist group: the group's stocks appear in a
 * drag-reorderable list where several can be selected, deleted, added to another group, or moved
 * to the top. initBaseView reads the arguments set by newInstance, then initViews builds the
 * adapter inside the drag manager's wrapper, and only after that does bindListeners attach the
 * click and drag handlers. The stocks list is one instance, shared with the adapter and refilled
 * in place by reloadStocks. Edits are written back through the opt stock manager, and the adapter
 * reports selection changes and move-to-top requests through the listener methods.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockManageAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import optstock.OptStockController;

import theme.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

public class OptStockEditFragment extends BaseFragment
        implements OptStockManageAdapter.OnStockEditListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter wrapperAdapter;
    private TextView selectAllView;
    private TextView deleteButton;
    private TextView updateGroupView;
    private OptStockManageAdapter manageAdapter;
    private RecyclerViewDragDropManager dragManager;
    public int groupId;
    private String selectedStockId;
    private OptStockController groupAddHelper;
    /**
     * Created once in the constructor and never reassigned, because the same instance is handed to
     * the adapter; reloads must clear and refill it rather than replace it.
     */
    private ArrayList<Stock> stocks;
    private LinearLayout emptyLayout;

    public OptStockEditFragment() {
        this.stocks = new ArrayList<>();
    }

    /**
     * Sorts by market only when smart sort is switched on; otherwise the stored group order is
     * kept as loaded.
     */
    private void sortStocks() {
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(this.stocks, OptStockEditFragment::compareStocks);
        }
    }

    private void onDeleteClick(View view) {
        // Group ids below 11 get the message about deleting from all groups, and any other id gets
        // the optional-stock message; the confirm action runs onDeleteConfirmed.
        int msgResId = this.groupId < 11 ? R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock;
        Tip.showConfirmDialog(this.mActivity, "",
                getString(msgResId),
                getString(R.string.confirm),
                this::onDeleteConfirmed,
                getString(R.string.cancel),
                OptStockEditFragment::onDeleteCancel,
                true);
    }

    private static void onDeleteCancel() {
    }

    private void updateButtons(int selectedCount) {
        // Select-all is marked only when every row is selected and at least one is, so an empty
        // list with 0 selected is not shown as all selected; for example, 3 rows with 3 selected
        // is marked, 3 rows with 2 selected is not.
        this.selectAllView.setSelected(selectedCount == this.manageAdapter.getItemCount() && selectedCount > 0);
        this.deleteButton.setText(ResUtils.getTopFormattedString(R.string.optionalStockManager_deleteWithNumber, selectedCount));
        this.updateGroupView.setText(ResUtils.getTopFormattedString(R.string.add_to_group_unit, selectedCount));
        this.deleteButton.setEnabled(selectedCount > 0);
        this.updateGroupView.setEnabled(selectedCount > 0);
    }

    /**
     * The two argument keys must match the ones read back in initBaseView.
     */
    public static OptStockEditFragment newInstance(int groupId, String stockId) {
        Bundle args = new Bundle();
        args.putString("key_stock_id", stockId);
        args.putInt("key_group_id", groupId);
        OptStockEditFragment fragment = new OptStockEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.selectAllView = (TextView) view.findViewById(R.id.tv_all);
        this.dragManager = new RecyclerViewDragDropManager();
        this.manageAdapter = new OptStockManageAdapter(this.mActivity, this.stocks, this);
        this.wrapperAdapter = this.dragManager.createWrappedAdapter(this.manageAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.wrapperAdapter);
        this.recyclerView.addItemDecoration(new SimpleListDividerDecorator(DrawableLoader.getDrawable(this.mActivity, R.drawable.line_divider), true));
        this.dragManager.attachRecyclerView(this.recyclerView);
        this.deleteButton = (TextView) view.findViewById(R.id.delete);
        // Group 4 hides the delete button with INVISIBLE, which keeps its space in the layout.
        this.deleteButton.setVisibility(this.groupId == 4 ? View.INVISIBLE : View.VISIBLE);
        this.updateGroupView = (TextView) view.findViewById(R.id.tv_update_group);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)) {
            this.updateGroupView.setVisibility(View.VISIBLE);
        } else {
            this.updateGroupView.setVisibility(View.INVISIBLE);
        }
        // A stock id passed in is preselected and the buttons show a count of 1; with no id the
        // buttons start disabled at 0.
        if (!Check.isEmpty(this.selectedStockId)) {
            this.manageAdapter.selectStock(this.selectedStockId);
            this.updateButtons(1);
        } else {
            this.updateButtons(0);
        }
        this.reloadStocks();
        // Finds the preselected stock's index after the reload, so the order used is the sorted
        // one.
        int posistion = 0;
        for (int i = 0; i < this.stocks.size(); i++) {
            if (TextUtils.equals(this.stocks.get(i).getId(), this.selectedStockId)) {
                posistion = i;
                break;
            }
        }
        // Index 0 means either the stock is already at the top or no match was found, and neither
        // needs a scroll; a match at index 5 scrolls to row 5.
        if (posistion > 0) {
            this.recyclerView.scrollToPosition(posistion);
        }
    }

    /**
     * Compares ids case-insensitively and returns the first match, or null when no stock matches.
     */
    private Stock findStockById(String stockId) {
        for (Stock stock : this.stocks) {
            if (TextUtils.equals(stock.getId().toLowerCase(), stockId.toLowerCase())) {
                return stock;
            }
        }
        return null;
    }

    private void onSelectAllClick(View view) {
        // Toggles: if any row is unselected, all rows get selected; if all are selected, the
        // selection is cleared. An empty list counts as all selected, so it clears.
        if (this.manageAdapter.getSelectedIds().size() != this.manageAdapter.getItemCount()) {
            this.manageAdapter.selectAll();
        } else {
            this.manageAdapter.clearSelection();
        }
    }

    private void onUpdateGroupClick(View view) {
        // Adding to a group requires login; otherwise a dialog offers to start the login screen
        // and the add is not attempted.
        if (!SingleManager.getUserInfo().isLogin()) {
            Tip.showConfirmDialog(this.mActivity, "",
                    getString(R.string.pls_login),
                    getString(R.string.login),
                    this::startLogin,
                    getString(R.string.next_time),
                    OptStockEditFragment::onLoginCancel,
                    true);
            return;
        }
        // The controller is created on first use and reused for later adds.
        if (this.groupAddHelper == null) {
            this.groupAddHelper = new OptStockController((BaseActivity) this.mActivity, null);
        }
        this.groupAddHelper.addToGroup(this.getSelectedStocks(), this.groupId);
    }

    private void onDeleteConfirmed() {
        this.removeSelectedStocks();
        // After removal the label drops its count and the button is disabled, and the selection is
        // then cleared so the counts reset through the listener.
        this.deleteButton.setText(R.string.optionalStockManager_delete);
        this.deleteButton.setEnabled(false);
        this.manageAdapter.clearSelection();
    }

    private void removeSelectedStocks() {
        // Each selected id is looked up in the local list; ids with no matching stock are skipped,
        // and matches are removed from both the stored group and the shown list.
        Iterator it = this.manageAdapter.getSelectedIds().iterator();
        while (it.hasNext()) {
            String stockId = (String) it.next();
            Stock stock = this.findStockById(stockId);
            if (stock != null) {
                SingleManager.getOptStockManager().removeStock(this.groupId, stock);
                this.stocks.remove(stock);
            }
        }
        // The toast is shown after the loop whether or not any id matched.
        Tip.showErrorToastById(R.string.delete_success);
    }

    private static void onLoginCancel() {
    }

    /**
     * The static callback closes the host activity only on a successful login result.
     */
    private void startLogin() {
        ((BaseActivity) this.mActivity)
                .startActivityForResult(new Intent(this.mActivity, LoginActivity.class), OptStockEditFragment::onLoginResult);
    }

    // Closes the host screen once login succeeds.
    private static void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any other result leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            activity.finish();
        }
    }

    private static int compareStocks(Stock s1, Stock s2) {
        // Delegates to the market ordering in OptSortUtil, which sortStocks applies when smart
        // sort is on.
        return OptSortUtil.sortByMarket(s1, s2);
    }

    /**
     * Walks the stocks in display order, collects the selected ones, and stops once as many as the
     * selected-id count have been found. The result is then reversed: with A, B, C shown and A and
     * C selected, it returns [C, A].
     */
    private List getSelectedStocks() {
        ArrayList selectedStocks = new ArrayList();
        Iterator iterator = this.stocks.iterator();
        Stock stock;
        while (iterator.hasNext()) {
            stock = (Stock) iterator.next();
            if (!this.manageAdapter.getSelectedIds().contains(stock.getId())) continue;
            selectedStocks.add(stock);
            if (selectedStocks.size() >= this.manageAdapter.getSelectedIds().size())
                break;
        }
        Collections.reverse(selectedStocks);
        return selectedStocks;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_group;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // With no arguments, groupId stays 0 and no stock is preselected.
        Bundle args = this.getArguments();
        if (args != null) {
            this.groupId = args.getInt("key_group_id");
            this.selectedStockId = args.getString("key_stock_id");
        }
        this.initViews(view);
        this.bindListeners();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Reloads each time the fragment becomes visible, so changes made elsewhere to the group
        // appear here.
        if (isVisible) {
            this.reloadStocks();
        }
    }

    private void reloadStocks() {
        // Refills the shared list in place so the adapter sees the new rows, then shows the empty
        // layout when the group has no stocks.
        this.stocks.clear();
        this.stocks.addAll(SingleManager.getOptStockManager().getStocks(this.groupId));
        this.sortStocks();
        this.manageAdapter.notifyDataSetChanged();
        this.emptyLayout.setVisibility(this.stocks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        this.selectAllView.setOnClickListener(this::onSelectAllClick);
        this.updateGroupView.setOnClickListener(this::onUpdateGroupClick);
        this.deleteButton.setOnClickListener(this::onDeleteClick);
        this.dragManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int adaptPosition) {
            }

            // Persists the new order once a drag ends.
            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // If smart sort is on, the list is re-sorted by market before saving. A copy of
                // the list is passed to resetStocks instead of the shared instance.
                OptStockEditFragment.this.sortStocks();
                ArrayList newStocks = new ArrayList();
                newStocks.addAll(OptStockEditFragment.this.stocks);
                SingleManager.getOptStockManager().resetStocks(OptStockEditFragment.this.groupId, newStocks);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int position, int flag) {
            }
        });
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    public void onStockMoveToTop(int position) {
        // Removing at the position and inserting at index 0 shifts the rows above it down by one;
        // moving the row at position 3 makes it index 0 and the old rows 0 to 2 become 1 to 3.
        Stock stockToTop = this.stocks.remove(position);
        this.stocks.add(0, stockToTop);
        SingleManager.getOptStockManager().resetStocks(this.groupId, this.stocks);
        // The reload re-reads the saved group, so smart sort, if on, is applied again to the new
        // order.
        this.reloadStocks();
        Tip.showShortToast(String.format(this.getResources().getString(R.string.stock_toTop), stockToTop.getName()));
    }

    @Override
    public void onSelectionChanged() {
        // Refreshes the select-all state, labels and enabled state from the adapter's current
        // selected-id count.
        this.updateButtons(this.manageAdapter.getSelectedIds().size());
    }
}
