/*
 * Lets the user add, rename, delete and drag-reorder stock groups, with each change going through
 * the opt-stock manager. Every change, and every time the fragment becomes visible, calls
 * reloadGroups. It fetches the group list, drops group 2 when the US market feature is off, sets
 * empty groups 4 and 5 aside with their positions, and refills the list the adapter was built
 * with. When a drag ends, the hidden groups are put back at their old indices, the full order is
 * passed to sortGroups, and the list is reloaded.
 */
package com.fentalor.stock.module.quote.optional;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupManageAdapter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.OptGroup;

import theme.DrawableLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

public class OptStockGroupEditFragment extends BaseFragment implements OptStockGroupManageAdapter.OnGroupActionListener {

    private List<OptGroup> groups = new ArrayList<>();
    /**
     * Maps each hidden empty group to the index it had before removal. Insertion order is kept, so
     * restoreEmptyGroups reinserts the groups in the order they appeared, which keeps the later
     * indices meaningful.
     */
    private Map<OptGroup, Integer> emptyGroupPositions = new LinkedHashMap<>();
    private RecyclerView groupRecyclerView;
    private OptStockGroupManageAdapter groupAdapter;
    private RecyclerViewDragDropManager dragManager;
    private RecyclerView.Adapter wrappedAdapter;
    private TextView updateGroupButton;
    private YXDialog addGroupDialog;
    private YXDialog renameDialog;

    // Groups 4 and 5 are hidden while they hold no stocks; their positions are kept for restoring.
    private void extractEmptyGroups(List<OptGroup> list) {
        this.emptyGroupPositions.clear();
        for (OptGroup group : list) {
            if (group.getId() == 4 && SingleManager.getOptStockManager().getStocks(4).isEmpty()) {
                this.emptyGroupPositions.put(group, list.indexOf(group));
            }
            if (group.getId() == 5 && SingleManager.getOptStockManager().getStocks(5).isEmpty()) {
                this.emptyGroupPositions.put(group, list.indexOf(group));
            }
        }
        // Groups are removed only after the loop, because removing from the list while iterating
        // it would throw ConcurrentModificationException. Example: [1, 3, 4, 5, 6] with 4 and 5
        // empty records 4→2 and 5→3 and leaves [1, 3, 6].
        Set<OptGroup> groups = this.emptyGroupPositions.keySet();
        for (OptGroup opGroup : groups) {
            list.remove(opGroup);
        }
    }

    private void addGroupByName(String groupName) {
        // A blank or whitespace-only name is ignored; otherwise the trimmed name is saved.
        if (!groupName.trim().isEmpty()) {
            SingleManager.getOptStockManager().addGroup(groupName.trim());
            reloadGroups();
            if (addGroupDialog != null) {
                addGroupDialog.dismiss();
            }
        }
    }

    private void renameGroupByName(int i, String groupName) {
        if (!groupName.trim().isEmpty()) {
            // i is a position in the displayed list, which excludes hidden groups, so the group id
            // is read from that list before the manager is called.
            SingleManager.getOptStockManager().setGroupName(groups.get(i).getId(), groupName.trim());
            reloadGroups();
            if (renameDialog != null) {
                renameDialog.dismiss();
            }
        }
    }

    private static void doNothing() {
    }

    private void showAddGroupDialog() {
        // A -1 from getNewGroupId is treated as the group limit being reached, and no dialog
        // opens.
        if (SingleManager.getOptStockManager().getNewGroupId() == -1) {
            Tip.showErrorToastById(R.string.tips_group_count_max);
            return;
        }
        addGroupDialog = Tip.showSimpleDialogWithParams(mActivity, getString(R.string.add_group), getString(R.string.add_stock_group_hint),
                12, s -> addGroupByName(s), null,
                getString(R.string.common_confirm), null);
        // Made non-cancelable; addGroupByName dismisses it only after a non-blank name has been
        // saved.
        addGroupDialog.mBuilder.cancelable(false);
    }

    private void deleteGroupAt(int i) {
        SingleManager.getOptStockManager().removeGroup(groups.get(i).getId());
        reloadGroups();
    }

    private void reloadGroups() {
        List<OptGroup> groups = SingleManager.getOptStockManager().getGroupList();
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            for (OptGroup opGroup : groups) {
                // Breaking right after the removal matters, because continuing the for-each over
                // the changed list would throw ConcurrentModificationException.
                if (opGroup.getId() == 2) {
                    groups.remove(opGroup);
                    break;
                }
            }
        }
        extractEmptyGroups(groups);
        // The list is refilled in place rather than reassigned, because this list object is the
        // one passed to the adapter's constructor in initBaseView.
        this.groups.clear();
        this.groups.addAll(groups);
        groupAdapter.notifyDataSetChanged();
    }

    private void onUpdateGroupClick(View view) {
        showAddGroupDialog();
    }

    private void restoreEmptyGroups() {
        for (OptGroup opGroup : emptyGroupPositions.keySet()) {
            // Each stored index is clamped to the current size, and groups go back in insertion
            // order. Example: after [1, 3, 6] is dragged to [6, 1, 3] with 4→2 and 5→3, group 4
            // goes to index 2, giving [6, 1, 4, 3], and then group 5 goes to index 3, giving [6,
            // 1, 4, 5, 3].
            groups.add(Math.min(groups.size(), emptyGroupPositions.get(opGroup)), opGroup);
        }
        // The full order, hidden groups included, goes to sortGroups before reloadGroups hides the
        // empty ones again.
        SingleManager.getOptStockManager().sortGroups(groups);
        reloadGroups();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_group_edit;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)) {
            view.findViewById(R.id.update_group_layout).setVisibility(View.GONE);
        }
        updateGroupButton = view.findViewById(R.id.tv_update_group);
        groupRecyclerView = view.findViewById(R.id.recycler_view);
        updateGroupButton.setOnClickListener(view1 -> {
            onUpdateGroupClick(view1);

        });
        dragManager = new RecyclerViewDragDropManager();
        groupAdapter = new OptStockGroupManageAdapter(mActivity, groups, this);
        // The RecyclerView gets the wrapped adapter so the drag manager can handle item moves;
        // groupAdapter itself still receives notifyDataSetChanged from reloadGroups.
        wrappedAdapter = dragManager.createWrappedAdapter(groupAdapter);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        groupRecyclerView.setAdapter(wrappedAdapter);
        groupRecyclerView.addItemDecoration(new SimpleListDividerDecorator(DrawableLoader.getDrawable(mActivity, R.drawable.line_divider), true));
        dragManager.attachRecyclerView(groupRecyclerView);
        dragManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragMoveDistanceUpdated(int i, int i1) {
            }

            @Override
            public void onItemDragPositionChanged(int i, int i1) {
            }

            @Override
            public void onItemDragFinished(int i, int i1, boolean b) {
                // Runs regardless of the result flag, so hidden groups are reinserted after every
                // drag.
                restoreEmptyGroups();
            }

            @Override
            public void onItemDragStarted(int i) {
            }

        });
    }

    @Override
    protected void onVisibleChange(boolean isShow) {
        super.onVisibleChange(isShow);
        // Refetching on each show picks up stock changes that may have emptied or filled groups 4
        // and 5.
        if (isShow) {
            reloadGroups();
        }
    }

    @Override
    public void onDeleteClick(int i) {
        Tip.showConfirmDialog(mActivity, null,
                ResUtils.getTopFormattedString(R.string.tip_for_delete_group_and_stocks, groups.get(i).getName()),
                getString(R.string.confirm), () -> deleteGroupAt(i), getString(R.string.cancel), () -> {
                    doNothing();
                }, false);
    }

    @Override
    public void onRenameClick(final int i) {
        // Opens prefilled with the current name; renameGroupByName dismisses it once a non-blank
        // name is saved.
        renameDialog = Tip.showDialogWithParams(mActivity, getString(R.string.rename_stock_group),
                groups.get(i).getName(), getString(R.string.add_stock_group_hint), 12,
                 s -> renameGroupByName(i, s), null,
                getString(R.string.common_ok), null);
        renameDialog.mBuilder.cancelable(false);
    }
}
