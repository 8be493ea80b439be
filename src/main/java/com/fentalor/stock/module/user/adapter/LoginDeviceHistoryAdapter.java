/*
 * Binds a list of login records to rows of item_login_device_history. Each record's create time is
 * split at its first space into a day heading and a time of day, and the place comes from its IP
 * details. The list is held by reference: setData only swaps it and notifies nothing. A null list
 * shows no rows.
 */
package com.fentalor.stock.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse.DeviceLoginDetailModel;

import java.util.List;

/**
 * Login records: the day heading where the record is marked for one, then its time and place.
 */
public class LoginDeviceHistoryAdapter extends RecyclerView.Adapter<LoginDeviceHistoryAdapter.Holder> {
    private final Context context;
    private List<DeviceLoginDetailModel> data;

    public LoginDeviceHistoryAdapter(Context context, List<DeviceLoginDetailModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<DeviceLoginDetailModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_login_device_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DeviceLoginDetailModel model = data.get(position);
        // A null time becomes "--", which has no space, so both the heading and the time show
        // "--".
        String time = model.getCreateTime() == null ? "--" : model.getCreateTime();
        // "yyyy-MM-dd HH:mm:ss": the day heading and the time of day.
        int space = time.indexOf(' ');
        // Set on every bind, shown or hidden, because holders are reused. A row without the flag
        // must hide a heading left over from the record the holder showed before.
        holder.dateTitle.setVisibility(model.isShowDateTitle() ? View.VISIBLE : View.GONE);
        // A value shaped yyyy-MM-dd HH:mm:ss gives the heading yyyy/MM/dd and the time HH:mm:ss.
        // When there is no space, the whole string goes to both.
        holder.dateTitle.setText(space < 0 ? time : time.substring(0, space).replace('-', '/'));
        holder.time.setText(space < 0 ? time : time.substring(space + 1));
        holder.place.setText(model.getIpDetails());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView dateTitle;
        final TextView time;
        final TextView place;

        Holder(View itemView) {
            super(itemView);
            dateTitle = itemView.findViewById(R.id.tv_date_title);
            time = itemView.findViewById(R.id.tv_login_time);
            place = itemView.findViewById(R.id.tv_login_place);
        }
    }
}
