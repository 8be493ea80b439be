package callbacks;

import com.fentalor.stock.views.dialog.YXDialog;

/**
 * The confirm of an order sheet: the order's id, whether the sheet's check box was ticked, and
 * the sheet.
 */
public interface ResultCallback {
    void onConfirm(long id, boolean checked, YXDialog dialog);
}
