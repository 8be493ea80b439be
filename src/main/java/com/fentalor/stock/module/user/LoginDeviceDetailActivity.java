/*
 * Shows one logged-in device's name and model, lists its login records newest first, and can log
 * that device out. The device comes from the "DEVICE_MODE" parcelable extra; initBaseData must set
 * it before onCreate reads it, and every request uses its device ID. Renaming is offered only when
 * that ID matches this device. Records are fetched on every onResume and the list is rebuilt from
 * scratch each time.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import observer.ResponseObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginDeviceDetailActivity extends BaseActivity {

    /**
     * A single loader serves both the login-log request and the kick-out request.
     */
    private UserLoader userLoader = new UserLoader();
    private LinearLayout loginHistoryLayout;
    private TextView nameText;
    private TextView modelText;
    private ImageView arrowIcon;

    private LoginDeviceInfoResponse.TokenRespV0Model deviceModel;

    /**
     * Starts empty so nothing is drawn before the first response; each successful load replaces it
     * entirely.
     */
    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> loginRecords = new ArrayList<>();

    @Override
    protected void initBaseData() {
        super.initBaseData();
        Intent intent = getIntent();
        deviceModel = intent.getParcelableExtra("DEVICE_MODE");
    }

    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.name) {
            // Only the current device can be renamed; for other devices the tap is ignored, and
            // the arrow is hidden to match.
            if (!isCurrentDevice(deviceModel.getDeviceID())) {
                return;
            }

            Intent intent = new Intent(this, DeviceNameModificationActivity.class);
            intent.putExtra("device_id", deviceModel.getDeviceID());
            intent.putExtra("device_name", nameText.getText().toString());
            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                // The new name is taken from the returned "device_name" extra only on RESULT_OK;
                // any other result keeps the shown name.
                if (resultCode == RESULT_OK) {
                    deviceModel.setDeviceName(data.getStringExtra("device_name"));
                    nameText.setText(deviceModel.getDeviceName());
                }
            });
        } else if (viewId == R.id.logout_this_device) {
            showLogoutConfirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_detail);

        loginHistoryLayout = findViewById(R.id.login_history);
        nameText = findViewById(R.id.name);
        modelText = findViewById(R.id.model);
        arrowIcon = findViewById(R.id.arrow_iv);

        nameText.setText(deviceModel.getDeviceName());
        modelText.setText(deviceModel.getDeviceInfo());

        boolean thisDeviceUsed = isCurrentDevice(deviceModel.getDeviceID());
        // The arrow shows only for the current device, marking its name row as editable.
        arrowIcon.setVisibility(thisDeviceUsed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the page comes to the foreground, including after the rename screen
        // closes, so the records are refetched.
        loadLoginLog();
    }

    private boolean isCurrentDevice(String deviceID) {
        String thisDeviceId = AppUtils.getDeviceId(this);
        // equals is called on this device's ID, so a null deviceID yields false as long as this
        // device's ID is present.
        return thisDeviceId.equals(deviceID);
    }

    private void showLogoutConfirm() {
        Tip.showConfirmDialog(LoginDeviceDetailActivity.this, "",
                getString(R.string.logout_device_name_confirmation), getString(R.string.confirm), new Tip.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming revokes the device's token; success returns RESULT_OK to the
                        // caller and closes the page, and failure shows the server message in a
                        // single-button dialog.
                        userLoader.kickoutToken(deviceModel.getDeviceID())
                                .compose(new WithLoading<>(LoginDeviceDetailActivity.this))
                                .subscribe(new ResponseObserver<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse baseResponse) {
                                        super.onNext(baseResponse);
                                        if (baseResponse.isSuccess()) {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else {
                                            Tip.showConfirmDialog(LoginDeviceDetailActivity.this, "",
                                                    baseResponse.getMsg(), getString(R.string.i_know),
                                                    null, null,
                                                    null, true);
                                        }
                                    }
                                });
                    }
                }, getString(R.string.cancel), null, false);
    }

    private void loadLoginLog() {
        userLoader.getListLoginLog(deviceModel.getDeviceID())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        DeviceLoginBlogResponse data = (DeviceLoginBlogResponse) baseResponse.getData();
                        // A failed call or a missing data or list returns early, leaving the
                        // previously drawn records on screen.
                        if (!baseResponse.isSuccess() || data == null || data.getList() == null) {
                            return;
                        }
                        // The list is replaced, then sorted, then drawn, in that order, so the
                        // rows appear newest first.
                        loginRecords = data.getList();
                        sortLoginRecords(LoginDeviceDetailActivity.this);
                        refreshViews(LoginDeviceDetailActivity.this);
                    }
                });
    }

    static void refreshViews(LoginDeviceDetailActivity activity) {
        activity.initView();
    }

    private void initView() {
        // All rows are removed first so repeated loads from onResume do not stack duplicate
        // entries.
        loginHistoryLayout.removeAllViews();
        for (int i = 0; i < loginRecords.size(); i++) {
            DeviceLoginBlogResponse.DeviceLoginDetailModel model = loginRecords.get(i);
            // Only the final row hides its divider; with three records, rows 0 and 1 keep it and
            // row 2 drops it.
            View view = createRecordView(i == loginRecords.size() - 1, model.getCreateTime(), model.getIpDetails());
            loginHistoryLayout.addView(view);
        }
    }

    private View createRecordView(boolean lastOne, String time, String place) {
        View view = getLayoutInflater().inflate(R.layout.login_device_detail_item, null);
        if (lastOne) {
            view.findViewById(R.id.other_record_divider).setVisibility(View.GONE);
        }
        view.findViewById(R.id.other_record).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.other_record_time)).setText(time);
        ((TextView) view.findViewById(R.id.other_record_place)).setText(place);
        return view;
    }

    static void sortLoginRecords(LoginDeviceDetailActivity activity) {
        activity.sortRecordsByTime();
    }

    private void sortRecordsByTime() {
        // The format is built per sort call and used only inside this comparator; times are read
        // as 24-hour values in the default locale.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(loginRecords, (o1, o2) -> {
            // If either time is null the pair compares equal and keeps its relative order.
            if (o1.getCreateTime() == null || o2.getCreateTime() == null) {
                return 0;
            }
            Date date1;
            try {
                date1 = format.parse(o1.getCreateTime());
            } catch (ParseException e) {
                // An unparseable first time returns 1 and an unparseable second time returns -1,
                // so records with bad times move toward the end.
                return 1;
            }
            Date date2;
            try {
                date2 = format.parse(o2.getCreateTime());
            } catch (ParseException e) {
                return -1;
            }

            // The arguments are reversed, so a record with a later time sorts ahead of an earlier
            // one.
            return date2.compareTo(date1);
        });
    }
}
