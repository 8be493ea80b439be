/*
 * Lists the user's own watchlist groups in a dialog and adds the chosen stock or stocks to that
 * group through OptStockManager. show adds one stock and then reports it to onAdded; addToGroup
 * adds several, leaves out the group they are listed in, and calls no callback. Both show a toast
 * instead of a dialog when no group is on offer.
 */
package optstock;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * Adds a stock to one of the user's own watchlist groups (ids from 11 on), chosen in a dialog.
 */
public class OptStockController {
    private final RxAppCompatActivity activity;
    private final Consumer<Stock> onAdded;

    public OptStockController(RxAppCompatActivity activity, Consumer<Stock> onAdded) {
        this.activity = activity;
        this.onAdded = onAdded;
    }

    public void show(Stock stock) {
        // getCustomGroupIds builds a new list on each call, so the removal in addToGroup does not
        // change the manager's groups.
        List<Integer> groupIds = OptStockManager.getInstance().getCustomGroupIds();
        if (groupIds.isEmpty()) {
            Tip.showShortToast(activity.getString(R.string.opt_no_custom_group));
            return;
        }
        String[] names = new String[groupIds.size()];
        for (int i = 0; i < names.length; i++) {
            // names and groupIds share their indexes, so the dialog's position which maps straight
            // back to a group id.
            names[i] = OptStockManager.getInstance().getGroupName(groupIds.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_menu_add_group)
                .setItems(names, (dialog, which) -> {
                    // addStock also puts the stock first in group 0 and sends it to the server
                    // when the user is signed in.
                    OptStockManager.getInstance().addStock(groupIds.get(which), stock);
                    onAdded.accept(stock);
                })
                .show();
    }

    /** Adds the stocks to one of the user's own groups other than the one they are listed in. */
    public void addToGroup(List<Stock> stocks, int currentGroupId) {
        List<Integer> groupIds = OptStockManager.getInstance().getCustomGroupIds();
        // Integer.valueOf makes this a removal by value, not by index: with groups 11, 12 and 13
        // and current group 12, 11 and 13 are left.
        groupIds.remove(Integer.valueOf(currentGroupId));
        if (groupIds.isEmpty()) {
            Tip.showShortToast(activity.getString(R.string.opt_no_custom_group));
            return;
        }
        String[] names = new String[groupIds.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = OptStockManager.getInstance().getGroupName(groupIds.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_menu_add_group)
                .setItems(names, (dialog, which) -> {
                    // addStock puts each stock first, so the list lands in reverse order: adding A
                    // then B leaves B above A.
                    for (Stock stock : stocks) {
                        OptStockManager.getInstance().addStock(groupIds.get(which), stock);
                    }
                })
                .show();
    }
}
