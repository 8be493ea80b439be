/*
 * Binds a list of signal notifications to RecyclerView rows. Each row shows the signal time, the
 * stock name and code, the signal name, and the price with its change, coloured by that change.
 * The adapter keeps the list it is given rather than a copy. Both getItemCount and binding read
 * that list directly, so its owner must notify the adapter after changing it.
 */
package com.fentalor.stock.module.quote.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;
import com.yx.basic.utils.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import formatter.QuoteFormatter;

/**
 * Rows of monitor signals: time, stock, signal and the price with its change at the signal.
 */
public class MonitorSignalAdapter extends RecyclerView.Adapter<MonitorSignalAdapter.Holder> {
    private final Context context;
    private final List<SignalNotification> list;

    public MonitorSignalAdapter(Context context, List<SignalNotification> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the RecyclerView attach the row
        // itself while the XML layout params still apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_monitor_signal, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SignalNotification signal = list.get(position);
        // unixTime is taken as milliseconds for Date, and only the clock time is shown, so signals
        // from different days look alike.
        holder.time.setText(DateUtil.formatDateToStr(new Date(signal.getUnixTime()), "HH:mm:ss"));
        holder.name.setText(signal.getName());
        // A null code shows as empty. Upper-casing with Locale.ROOT keeps letters like "i" from
        // changing under a Turkish device locale.
        holder.code.setText(signal.getCode() == null ? "" : signal.getCode().toUpperCase(Locale.ROOT));
        holder.signal.setText(signal.getSignalName());
        // For example, price 12.3456 and roc 1.5 give "12.346  +1.50%", and roc -0.8 gives
        // "-0.80%". The + flag forces the sign, and Locale.ROOT keeps the dot as decimal
        // separator.
        holder.roc.setText(String.format(Locale.ROOT, "%.3f  %+.2f%%", signal.getPrice(), signal.getRoc()));
        // The colour comes from QuoteFormatter using the same roc value that is printed, so the
        // text and its colour always agree.
        holder.roc.setTextColor(QuoteFormatter.getChangeColor(signal.getRoc()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the five text views, looked up once per inflated row, so binding does no view
     * lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView name;
        final TextView code;
        final TextView signal;
        final TextView roc;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_signal_time);
            name = view.findViewById(R.id.tv_stock_name);
            code = view.findViewById(R.id.tv_stock_code);
            signal = view.findViewById(R.id.tv_signal_name);
            roc = view.findViewById(R.id.tv_signal_roc);
        }
    }
}
