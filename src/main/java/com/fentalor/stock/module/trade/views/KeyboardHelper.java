package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import event.StockEvent;

/**
 * A drop-down entry for a product's id ("market" + "code"): done posts the stock picked (none when
 * empty) on the app's bus as a StockEvent.
 */
public class KeyboardHelper {
    private final PopupWindow popup;
    private final EditText input;

    public KeyboardHelper(Context context) {
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.search_stock_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        popup = new PopupWindow(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        input.setOnEditorActionListener((v, actionId, event) -> {
            SingleManager.getRxBus().post(new StockEvent(Stock.newStock(input.getText().toString().trim())));
            popup.dismiss();
            return true;
        });
    }

    /** Whether the entry takes the keyboard's input. */
    public void setInteractive(boolean interactive) {
        popup.setFocusable(interactive);
    }

    /** Shows the entry under the anchor, holding the current stock's id. */
    public void showForStock(View anchor, Stock stock, boolean unused) {
        input.setText(stock == null ? "" : stock.getMarket() + stock.getCode());
        popup.showAsDropDown(anchor);
    }
}
