/*
 * Binds the account's logged-in devices to item_login_device rows. The activity both inflates the
 * rows and starts LoginDeviceDetailActivity with the tapped model under the extra "DEVICE_MODE",
 * so the model must be something putExtra accepts. setData only swaps the list reference and
 * notifies nothing. A null list shows no rows.
 */
package com.fentalor.stock.module.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginDeviceDetailActivity;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse.TokenRespV0Model;
import com.yx.basic.utils.AppUtils;

import java.util.List;

/**
 * The devices logged in to the account: name, what it is and when it logged in, this device marked;
 * a tap opens the device's detail.
 */
public class LoginDeviceManagementAdapter extends RecyclerView.Adapter<LoginDeviceManagementAdapter.Holder> {
    private final Activity activity;
    private List<TokenRespV0Model> data;

    public LoginDeviceManagementAdapter(List<TokenRespV0Model> data, Activity activity) {
        this.data = data;
        this.activity = activity;
    }

    public void setData(List<TokenRespV0Model> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_login_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TokenRespV0Model model = data.get(position);
        holder.name.setText(model.getDeviceName());
        holder.info.setText(model.getDeviceInfo());
        holder.time.setText(model.getCreateTime());
        // Marks this device by comparing the id AppUtils gives for it with the record's id. equals
        // is called on the local id, so a record with a null id stays unmarked. Visibility is set
        // on every bind so a reused holder loses an old mark.
        holder.current.setVisibility(AppUtils.getDeviceId(activity).equals(model.getDeviceID()) ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind and captures this position's model, so a reused
        // holder opens the record it now shows.
        holder.itemView.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, LoginDeviceDetailActivity.class).putExtra("DEVICE_MODE", model)));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView time;
        final TextView current;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.device_name);
            info = itemView.findViewById(R.id.device_info);
            time = itemView.findViewById(R.id.device_time);
            current = itemView.findViewById(R.id.device_current);
        }
    }
}
