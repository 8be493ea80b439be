/*
 * Shows the signed-in account's login history as a list that is newest first and has a date title
 * over the first entry of each day. onCreate builds the list view, and onResume fetches the log
 * through UserLoader each time the screen comes back. The response replaces the shared devices
 * list, which is then sorted, marked with date titles and handed to the adapter, in that order.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceHistoryAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginDeviceHistoryActivity extends BaseActivity {

    /**
     * Empty until the first response arrives; after that each load replaces it with the server
     * list rather than appending.
     */
    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> devices = new ArrayList<>();
    private RecyclerView recyclerView;
    private UserLoader userLoader = new UserLoader();
    private LoginDeviceHistoryAdapter deviceAdapter;

    /**
     * Must run before loadHistory, because the response handler calls setData on deviceAdapter.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new LoginDeviceHistoryAdapter(this, devices);
        recyclerView.setAdapter(deviceAdapter);
    }

    /**
     * Orders by createTime, latest first: bDate.compareTo(aDate) puts an entry one hour later
     * ahead of the earlier one. Entries whose time is null count as equal to anything. An
     * unparsable time on a pushes a after b, and one on b pushes b after a, so unreadable entries
     * drift towards the end.
     */
    private void sortDevices() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(devices, (a, b) -> {
            if (a.getCreateTime() == null || b.getCreateTime() == null) {
                return 0;
            }
            Date aDate = null;
            Date bDate = null;
            try {
                aDate = sdf.parse(a.getCreateTime());
            } catch (ParseException e) {
                return 1;
            }
            try {
                bDate = sdf.parse(b.getCreateTime());
            } catch (ParseException e) {
                return -1;
            }
            return bDate.compareTo(aDate);
        });
    }

    /**
     * Called from onResume, so the whole history is fetched again each time the screen becomes
     * visible. bindToLifecycle ties the request to this activity's lifecycle.
     */
    private void loadHistory() {
        userLoader.getListLoginLog("")
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<DeviceLoginBlogResponse>>() {
                    @Override
                    public void onNext(BaseResponse<DeviceLoginBlogResponse> response) {
                        super.onNext(response);
                        DeviceLoginBlogResponse data = response.getData();
                        if (data == null) {
                            return;
                        }
                        devices = data.getList();
                        // The order matters: markDateTitles only sees the first entry of each day
                        // once the list is sorted.
                        sortDevices();
                        markDateTitles();
                        deviceAdapter.setData(devices);
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Relies on the newest-first order from sortDevices: walking down the list, the first entry of
     * each calendar day is added to the set and gets the title, and later entries of that day do
     * not. Entries with a null or unparsable createTime all fall into the shared "--" bucket, so
     * only the first of them shows a title.
     */
    private void markDateTitles() {
        Set<String> dates = new HashSet<>();
        for (int i = 0; i < devices.size(); i++) {
            String dateStr = null;
            try {
                if (devices.get(i).getCreateTime() == null) {
                    throw new ParseException("createTime is null", 0);
                }
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(devices.get(i).getCreateTime());
                dateStr = new SimpleDateFormat("yyyy/MM/dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateStr = "--";
            }
            // Set.add returns false for a day already seen, which clears the flag on rows whose
            // flag was set by an earlier load.
            if (dates.add(dateStr)) {
                devices.get(i).setShowDateTitle(true);
            } else {
                devices.get(i).setShowDateTitle(false);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_history);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }
}
