/*
 * Holds typed references to the views of one exchange's row: a name, volumes, a volume ratio, an
 * amount, a trade count and a volume bar, all under a root that must be a LinearLayout. Only bind
 * is offered, so callers inflate the layout themselves and pass its root in.
 */
package com.fentalor.stock.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.item_deal_statics_exchange: one exchange's deal statistics.
 */
public final class ItemDealStaticsExchangeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvVolume;
    @NonNull
    public final TextView tvVolumeRatio;
    @NonNull
    public final TextView tvAmount;
    @NonNull
    public final TextView tvBuyVolume;
    @NonNull
    public final TextView tvSellVolume;
    @NonNull
    public final TextView tvNeutralVolume;
    @NonNull
    public final TextView tvTradeCount;
    @NonNull
    public final View volumeBar;

    /**
     * Each findViewById searches the root and all its descendants and returns null for an id it
     * does not find. The result is stored as returned, with no presence check.
     */
    private ItemDealStaticsExchangeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvName = rootView.findViewById(R.id.tv_name);
        tvVolume = rootView.findViewById(R.id.tv_volume);
        tvVolumeRatio = rootView.findViewById(R.id.tv_volume_ratio);
        tvAmount = rootView.findViewById(R.id.tv_amount);
        tvBuyVolume = rootView.findViewById(R.id.tv_buy_volume);
        tvSellVolume = rootView.findViewById(R.id.tv_sell_volume);
        tvNeutralVolume = rootView.findViewById(R.id.tv_neutral_volume);
        tvTradeCount = rootView.findViewById(R.id.tv_trade_count);
        volumeBar = rootView.findViewById(R.id.volume_bar);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDealStaticsExchangeBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when rootView is not a LinearLayout.
        return new ItemDealStaticsExchangeBinding((LinearLayout) rootView);
    }
}
