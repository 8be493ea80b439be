/*
 * Shows the devices that are signed in to the account, newest first, with a header giving the
 * count against the account's maximum. onCreateView builds the list, the header and a button that
 * opens LoginDeviceHistoryActivity. onResume reloads through UserLoader. The response is stored in
 * deviceInfo and devices, sorted, pushed to the adapter, and then used to rebuild the header.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceManagementAdapter;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginDeviceManagementFragment extends BaseFragment {
    private List<LoginDeviceInfoResponse.TokenRespV0Model> devices = new ArrayList<>();
    private RecyclerView recyclerView;
    private UserLoader userLoader = new UserLoader();
    private LoginDeviceManagementAdapter deviceAdapter;
    /**
     * Kept from the last response so that refreshTotalText can read the maximum login count.
     */
    private LoginDeviceInfoResponse deviceInfo;
    private TextView totalDeviceView;

    private void openLoginHistory(View v) {
        startActivity(new Intent(getActivity(), LoginDeviceHistoryActivity.class));
    }

    /**
     * Runs on each resume. A response with no data leaves the list and the header as they were.
     */
    private void loadDevices() {
        userLoader.getAllLoginDevice()
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(getActivity()))
                .subscribe(new ResponseObserver<BaseResponse<LoginDeviceInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginDeviceInfoResponse> response) {
                        super.onNext(response);
                        deviceInfo = response.getData();
                        if (deviceInfo != null) {
                            // Arrays.asList gives a fixed-size view over the server array; sorting
                            // it is allowed because it only uses set, but adding to or removing
                            // from devices would throw.
                            devices = Arrays.asList(deviceInfo.getTokenRespVOList());
                            sortDevices();
                            deviceAdapter.setData(devices);
                            deviceAdapter.notifyDataSetChanged();
                            // Posts the header update to the UI thread after the adapter has
                            // already been given the sorted list.
                            getActivity().runOnUiThread(()->refreshTotalText());
                        }
                    }

                    private void refreshTotalText() {
                        // With 2 devices and a maximum of 5 the header reads the online_device
                        // text followed by " (2/5)".
                        totalDeviceView.setText(getString(R.string.online_device) + " (" + devices.size() + "/" + deviceInfo.getMaxLoginCount() + ")");
                    }
                });
    }

    /**
     * Newest createTime first. A null time on either side counts as equal, and an unparsable time
     * sorts that entry after the other one.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_device_management, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceAdapter = new LoginDeviceManagementAdapter(devices, getActivity());
        recyclerView.setAdapter(deviceAdapter);
        totalDeviceView = view.findViewById(R.id.total_device);
        // Placeholder count until the first response arrives.
        totalDeviceView.setText(getString(R.string.online_device) + " (0/0)");
        view.findViewById(R.id.login_history).setOnClickListener(this::openLoginHistory);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDevices();
    }
}
