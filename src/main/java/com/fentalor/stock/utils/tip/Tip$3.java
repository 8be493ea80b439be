/*
 * Binds a HintItem row in a SlimAdapter list: it fills the text and hint views and makes a tap
 * report the row to the list callback and then close the dialog. Both fields must be set before
 * rows are bound.
 */
package com.fentalor.stock.utils.tip;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.HintItem;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

class Tip$3 implements SlimInjector<HintItem> {

    YXDialog dialog;
    MaterialDialog.ListCallback listener;

    @Override
    public void onInject(HintItem data, IViewInjector injector) {
        injector.text(R.id.text_tv, data.getText());
        injector.text(R.id.hint_tv, data.getHint());

        // The fields are copied into locals, so each row's click handler keeps the listener and
        // dialog that were set when the row was bound.
        MaterialDialog.ListCallback listener = this.listener;
        YXDialog dialog = this.dialog;
        injector.itemView().setOnClickListener(view1 -> onItemClicked(listener, injector,
                data, dialog, view1));
    }

    /**
     * The callback is skipped when null, but the dialog is always dismissed.
     */
    private static void onItemClicked(MaterialDialog.ListCallback listener,
                                      IViewInjector injector, HintItem data,
                                      YXDialog dialog, View view) {
        if (listener != null) {
            listener.onSelection(null, injector.itemView(), injector.getItemPosition(), data.getText());
        }
        dialog.dismiss();
    }



}
