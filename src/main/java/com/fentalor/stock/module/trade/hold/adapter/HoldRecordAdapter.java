/*
 * Shows a list of HoldInfo rows and reports taps through ItemClickListener as a holding and a
 * type. The adapter keeps the list it was given, so callers change that list and then call
 * refreshList to redraw. setAmountVisible masks the amount values with "***" through amount(),
 * while names, symbols, prices and the ratio stay shown.
 */
package com.fentalor.stock.module.trade.hold.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.HoldInfo;

import java.util.List;

/**
 * The holdings rows of the order screen. A tap on a row gives type 0 (the stock), its buttons 1
 * (buy), 2 (sell), 5 (share) and 6 (the stock's orders).
 */
public class HoldRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onClick(Object obj, int type);
    }

    private final Activity activity;
    private final List<HoldInfo> holdInfos;
    private boolean amountVisible = true;
    private ItemClickListener listener;

    public HoldRecordAdapter(Activity activity, List<HoldInfo> holdInfos) {
        this.activity = activity;
        this.holdInfos = holdInfos;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null visibility counts as visible, so only an explicit false hides amounts.
     */
    public void setAmountVisible(Boolean visible) {
        amountVisible = visible == null || visible;
        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * Gives the same count as getItemCount, since the list has no header or footer rows.
     */
    public int getHoldCount() {
        return holdInfos.size();
    }

    @Override
    public int getItemCount() {
        return holdInfos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hold_trade, parent, false);
        // A plain anonymous ViewHolder is enough because onBindViewHolder looks up every view by
        // id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    private String amount(Object value) {
        // Masking wins over null. Hidden gives "***" for any value. Visible gives "--" for null
        // and the value's text otherwise, so a Double 200.0 prints "200.0".
        return !amountVisible ? "***" : value == null ? "--" : String.valueOf(value);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HoldInfo hold = holdInfos.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_hold_name)).setText(hold.getSymbolName() + "\n" + hold.getSymbol());
        ((TextView) view.findViewById(R.id.tv_hold_value)).setText(amount(hold.getMarketValue()) + "\n" + amount(hold.getCurrentAmount()));
        ((TextView) view.findViewById(R.id.tv_hold_cost)).setText(hold.getLastPrice() + "\n" + hold.getCostPrice());
        ((TextView) view.findViewById(R.id.tv_hold_today)).setText(amount(hold.getTodayProfitLocal()));
        ((TextView) view.findViewById(R.id.tv_hold_profit)).setText(amount(hold.getHoldingBalance()) + "\n" + hold.getHoldingBalanceRatio() + "%");
        // Listeners are set again on every bind, so a recycled row reports the holding now at its
        // position and not the one it showed before.
        view.setOnClickListener(v -> click(hold, 0));
        view.findViewById(R.id.tv_hold_buy).setOnClickListener(v -> click(hold, 1));
        view.findViewById(R.id.tv_hold_sell).setOnClickListener(v -> click(hold, 2));
        view.findViewById(R.id.tv_hold_share).setOnClickListener(v -> click(hold, 5));
        view.findViewById(R.id.tv_hold_orders).setOnClickListener(v -> click(hold, 6));
    }

    /**
     * Taps made before a listener is set are dropped.
     */
    private void click(HoldInfo hold, int type) {
        if (listener != null) {
            listener.onClick(hold, type);
        }
    }
}
