/*
 * Lets the user view and change push settings for the monitor feature. When the view is set up,
 * two requests are sent through one MonitorLoader. The push settings fill the app/WeChat channel
 * tabs (type 4) and the all/smart range radios (type 2), and savePushSetting posts each change
 * back as a single status for one type. The signal settings build one switch group per group, each
 * tagged with its groupId, with a switch per signal tagged with its signalId. Any switch toggle
 * reads those tags back to post every open signal. All requests are bound to the activity
 * lifecycle.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import app.quote.view.WarningType;

public class MonitorPushSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The two tabs act as an either-or pair through their selected state, which onClick and
     * loadPushSettings keep opposite.
     */
    private TextView appTab;
    private TextView weChatTab;

    private RadioGroup pushAreaGroup;
    private RadioButton allRadio;
    private RadioButton smartRadio;

    private MonitorLoader loader = new MonitorLoader();
    private TitleBar titleBar;
    /**
     * Assigned only in buildSwitchGroups; buildSignalSettingBody can use it because the switches
     * that call it exist only after that assignment.
     */
    private LinearLayout switchContainer;
    private TextView smartDescribe;

    private void initRightButton() {
        titleBar = findViewById(R.id.title_bar);
        RxView.clicks(titleBar.getRightView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        startActivity(new Intent(MonitorPushSettingActivity.this, MyMonitorPushActivity.class));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_push_setting_layout;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        initRightButton();
        appTab = findViewById(R.id.mAppRb);
        weChatTab = findViewById(R.id.mWeChatRb);
        pushAreaGroup = findViewById(R.id.mPushAreaGroup);
        allRadio = findViewById(R.id.mPushAreaAllRb);
        smartRadio = findViewById(R.id.mPushAreaSmartRb);
        smartDescribe = findViewById(R.id.tv_smart_describe);

        // Both loads run at once, and their responses may arrive in either order; each one fills
        // its own views.
        loadPushSettings();

        loadSignalSettings();

        appTab.setOnClickListener(this);
        weChatTab.setOnClickListener(this);
        smartDescribe.setOnClickListener(this);
    }

    private void loadPushSettings() {
        loader.getPushSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<PushSettingListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PushSettingListResponse> response) {
                        super.onNext(response);
                        // On a failed response the tabs and radios keep their layout defaults, and
                        // the radio listener is never attached.
                        if (response != null && response.isSuccess()) {
                            for (PushSettingListResponse.ListBean settingListBean : response.getData().getList()) {
                                if (settingListBean.getType() == 4) {
                                    // 推送方式

                                    for (PushSettingListResponse.ListBean.ListSubBean subBean : settingListBean.getList()) {
                                        // Each sub entry overwrites the last, so the final entry
                                        // decides: statuses [1, 0] leave WeChat unselected.
                                        weChatTab.setSelected(subBean.getStatus() == 1);
                                    }
                                } else if (settingListBean.getType() == 2) {
                                    // 推送范围

                                    for (PushSettingListResponse.ListBean.ListSubBean subBean : settingListBean.getList()) {
                                        smartRadio.setChecked(subBean.getStatus() == 1);
                                    }
                                }
                            }

                            // The app tab is always set to the opposite of WeChat, so exactly one
                            // channel shows as selected.
                            appTab.setSelected(!weChatTab.isSelected());

                            allRadio.setChecked(!smartRadio.isChecked());
                            // The listener is attached only after the radios are set above, so
                            // loading the state does not trigger onCheckedChanged and post it
                            // straight back.
                            setPushAreaCheckListener();
                        }
                    }
                });

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // "All" saves status 0 and "smart" saves status 1, both under type 2; any other checked id
        // is ignored.
        if (checkedId == R.id.mPushAreaAllRb) {
            // 全部
            savePushSetting(false, 2);

        } else if (checkedId == R.id.mPushAreaSmartRb) {
            // 智能
            savePushSetting(true, 2);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mAppRb) {
            // Returning here keeps a tap on the already selected tab from sending the same setting
            // again.
            if (appTab.isSelected()) {
                return;
            }
            // The tabs switch before the request is sent; if the save fails, only a toast with the
            // error code reports it and the selection stays as it is.
            weChatTab.setSelected(false);
            appTab.setSelected(true);
            savePushSetting(false, 4);
        } else if (id == R.id.mWeChatRb) {
            if (weChatTab.isSelected()) {
                return;
            }

            // WeChat is chosen only when the user has bound WeChat; otherwise the binding web page
            // opens and both tabs keep their current state.
            if (SingleManager.getUserInfo().isBindWeChat()) {
                // 已绑定微信
                weChatTab.setSelected(true);
                appTab.setSelected(false);
                savePushSetting(true, 4);
            } else {
                CommonWebViewActivity.start(
                        this, "",
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=binding_wechat"));
            }
        } else if (id == R.id.tv_smart_describe) {
            Tip.showTipDialog(this, getResources().getString(R.string.monitor_smart_describe_tips));
        }
    }

    private void setPushAreaCheckListener() {
        pushAreaGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Sends a one-item list. For example, (true, 4) posts type 4 with status 1, and (false, 2)
     * posts type 2 with status 0.
     */
    protected void savePushSetting(boolean isOpen, int type) {
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        MonitorPushSettingRequestBody.PushSettingListBean bean = new MonitorPushSettingRequestBody.PushSettingListBean();
        bean.setStatus(isOpen ? 1 : 0);
        list.add(bean);
        loader.postPushSetting(new MonitorPushSettingRequestBody(type, list))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            Tip.showShortToast(getResources().getString(R.string.set_success));
                        } else {
                            // The server's response code is put into the localized failure
                            // message.
                            Tip.showShortToast(String.format(getResources().getString(R.string.setting_fail_whith_error_code), response.getCode()));
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildSwitchGroups(List<PushSignalSettingListResponse.SignalSettingBean.GroupBean> groupList) {
        switchContainer = findViewById(R.id.mSwitchContainerLayout);
        // Clearing first means a repeated load replaces the groups instead of adding them again.
        switchContainer.removeAllViews();
        for (int i = 0; i < groupList.size(); i++) {
            PushSignalSettingListResponse.SignalSettingBean.GroupBean groupBean = groupList.get(i);
            int groupId = groupBean.getGroupId();

            // The group layout is tagged with groupId, which buildSignalSettingBody reads back for
            // the request.
            LinearLayout groupLayout = createGroupLayout(groupId);
            switchContainer.addView(groupLayout);

            groupLayout.addView(createConditionTitle(i, groupBean));

            for (PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean : groupBean.getSignal()) {
                int signalId = signalBean.getSignalId();
                // 10、13 号信号不显示开关
                if (signalId == 10 || signalId == 13) {
                    continue;
                }

                signalBean.setGroupId(groupId);
                IndicatorSwitchView view = new IndicatorSwitchView(this);
                // The starting position comes from the signal's getDefult value, where 1 means
                // open.
                view.setOpen(signalBean.getDefult() == 1);
                view.setIndicatorText(signalBean.getSignalName());
                view.setIndicatorIcon(new WarningType(signalId, false, true).getIcon());
                view.setIndicatorTextColor(R.color.monitor_default_text_Color);
                view.setIndicatorTextSize(R.dimen.sp_14);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and height that fits the
                // content.
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                view.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50));
                // The Integer tag is cast back in buildSignalSettingBody to collect the open
                // signal ids.
                view.setTag(signalId);
                // The listener is attached after setOpen, so setting the starting state cannot
                // reach this listener.
                view.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onIndicatorChecked(signalBean, buttonView, isChecked);
                });

                groupLayout.addView(view);
            }
        }


    }

    private void onIndicatorChecked(PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean, CompoundButton buttonView, boolean isChecked) {
        saveSignalSetting(buttonView, signalBean, isChecked);
    }

    /**
     * Walks every group layout and collects the tags of its open switches, leaving out groups with
     * none open. For example, group 1 with switch 3 open and switch 5 closed, plus group 2 with
     * all switches closed, gives [{groupId 1, signalId [3]}].
     */
    private MonitorSignalSettingRequestBody buildSignalSettingBody() {
        MonitorSignalSettingRequestBody body = new MonitorSignalSettingRequestBody();
        List<MonitorSignalSettingRequestBody.SignalSettingListBean> list = new ArrayList<>();
        for (int i = 0; i < switchContainer.getChildCount(); i++) {
            // Casting is valid because buildSwitchGroups adds only group LinearLayouts to the
            // container.
            LinearLayout child = (LinearLayout) switchContainer.getChildAt(i);
            List<Integer> signals = new ArrayList<>();
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                // Skips the title TextView at the top of each group.
                if (!(view instanceof IndicatorSwitchView)) {
                    continue;
                }

                IndicatorSwitchView switchView = (IndicatorSwitchView) view;
                if (switchView.isOpen()) {
                    signals.add((Integer) switchView.getTag());
                }

            }


            if (signals.size() > 0) {
                MonitorSignalSettingRequestBody.SignalSettingListBean bean = new MonitorSignalSettingRequestBody.SignalSettingListBean();
                bean.setGroupId((Integer) child.getTag());
                bean.setSignalId(signals);
                list.add(bean);
            }

        }

        body.setList(list);
        return body;
    }

    private void saveSignalSetting(
            CompoundButton compoundButton,
            PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean,
            boolean isChecked) {

        // The body is rebuilt from every switch on screen, so each toggle posts the full current
        // selection, not just the switch that changed.
        loader.postSignalSetting(buildSignalSettingBody())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        // Only a successful save updates the bean; a failure leaves the switch in
                        // its new position.
                        if (response.isSuccess()) {
                            // 成功
                            signalBean.setDefult(isChecked ? 1 : 0);
                        }
                    }
                });

    }

    private void loadSignalSettings() {
        loader.getSignalSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<PushSignalSettingListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PushSignalSettingListResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            List<PushSignalSettingListResponse.SignalSettingBean.GroupBean> group = response.getData().getList().getGroup();

                            // A null or empty group list leaves the container as it is.
                            if (group != null && group.size() > 0) {
                                buildSwitchGroups(group);
                            }
                        }
                    }
                });
    }


    private TextView createConditionTitle(int pos, PushSignalSettingListResponse.SignalSettingBean.GroupBean groupBean) {
        TextView titleTv = new TextView(this);
        titleTv.setText(getResources().getString(R.string.push_condition_setting));
        titleTv.setTextColor(getResources().getColor(R.color.monitor_third_text_Color));
        titleTv.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_14));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        // 30 dp above each group title separates it from the previous group, and 14 dp below it
        // spaces it from the first switch.
        titleLayoutParams.setMargins(0, UIUtil.dip2px(30), 0, UIUtil.dip2px(14));
        titleTv.setLayoutParams(titleLayoutParams);
        return titleTv;
    }

    private LinearLayout createGroupLayout(int groupId) {
        LinearLayout layout = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams1);
        // This tag gives the groupId for each entry in the signal request body.
        layout.setTag(groupId);
        return layout;
    }
}
