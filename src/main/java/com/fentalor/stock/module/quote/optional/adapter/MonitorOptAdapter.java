/*
 * Binds a list of monitor signals to compact cells showing the stock's name and its signal name,
 * coloured by QuoteFormatter from the signal's change. The adapter keeps the list it is given
 * rather than a copy, so the caller changes that list and then notifies the adapter.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;

import java.util.List;

import formatter.QuoteFormatter;

/**
 * Compact cells of monitor signals for the watchlist page: the stock's name over its signal,
 * coloured by the change at the signal.
 */
public class MonitorOptAdapter extends RecyclerView.Adapter<MonitorOptAdapter.Holder> {
    private final Context context;
    private final List<SignalNotification> list;

    public MonitorOptAdapter(Context context, List<SignalNotification> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_monitor_opt, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SignalNotification signal = list.get(position);
        holder.name.setText(signal.getName());
        holder.signal.setText(signal.getSignalName());
        // The colour comes from the change carried by the signal, not from a current quote.
        holder.signal.setTextColor(QuoteFormatter.getChangeColor(signal.getRoc()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView signal;

        Holder(View view) {
            super(view);
            // The two views are looked up once per holder and reused on every rebind.
            name = view.findViewById(R.id.tv_stock_name);
            signal = view.findViewById(R.id.tv_signal_name);
        }
    }
}
