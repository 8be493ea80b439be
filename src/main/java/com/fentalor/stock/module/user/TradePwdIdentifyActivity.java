/*
 * First step of setting or resetting the trade password: the user enters an ID number and the
 * server checks it before the flow continues. Callers go through start, launch or
 * startWithIdentifyType, which first fetch the account's identify type and then open this screen
 * with that type and a setting-mode flag as intent extras. onCreate reads both extras and picks
 * one of two layouts. In reset mode it also adapts the label, remark and input content type to the
 * identify type. After a successful check, setting mode opens the new-password dialog, while reset
 * mode opens TradePwdPhoneActivity and acts on the result code that screen returns.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 设置、重置交易密码：第一步，输入证件号码
 */
public class TradePwdIdentifyActivity extends BaseActivity {
    /**
     * Sends the verifyIdentifyId request; startWithIdentifyType builds its own loader because it
     * is static.
     */
    private UserLoader userLoader = new UserLoader();

    private Button nextBtn;
    private NumberFormatView identifyEt;
    private TextView identifyTypeTv;
    private TextView tvRemark;
    /**
     * findViewById gives null when the inflated layout has no view with this id, so onInputChanged
     * and the error branch of verifyIdentify check it before use.
     */
    private TextView tvMessage;
    /**
     * 证件号类型
     */
    private int identifyType;
    /**
     * 是否是设置交易密码模式，如果是则整个流程换一下样式
     */
    private boolean isSettingMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the type defaults to 1, which updateIdentifyTypeView handles as the
        // mainland ID card case.
        identifyType = getIntent().getIntExtra("key_identify_type", 1);
        // Without the extra the screen runs in reset mode.
        isSettingMode = getIntent().getBooleanExtra("KEY_IS_SETTING_TRADE_PASSWORD", false);

        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        if (isSettingMode) {
            setContentView(R.layout.activity_trade_pwd_identify_setting_trade_password);
        } else {
            setContentView(R.layout.activity_trade_pwd_identify);
        }

        initViews();

    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        identifyTypeTv = (TextView) findViewById(R.id.identify_type_tv);
        identifyEt = (NumberFormatView) findViewById(R.id.identify_et);
        tvRemark = (TextView) findViewById(R.id.tvRemark);

        if (isSettingMode) {
            identifyEt.getEditText().setHint("");
        } else {
            identifyEt.getEditText().setHint(ResUtils.getTopString(R.string.input_identify_id));
        }
        identifyEt.setTitleVisibility(View.GONE);

        nextBtn = (Button) findViewById(R.id.next_btn);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        // The title arrow goes through onBackPressed, so it behaves exactly like the system back
        // key.
        titleBar.getLeftView().setOnClickListener(this::onBackClicked);

        // Every edit clears the inline error and re-evaluates whether Next can be pressed.
        identifyEt.setAfterTextChangeListener(this::onInputChanged);

        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);
        // Runs last because initNextButton needs nextBtn, identifyEt, identifyTypeTv and tvRemark
        // already bound.
        initNextButton();
    }


    /**
     * 点击返回按钮
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onInputChanged(Editable editable) {
        if (tvMessage != null) {
            //当用户触发了输入，则将报错清空
            tvMessage.setText("");
        }

        // Next is enabled for any non-empty input; the format is only checked by the server in
        // verifyIdentify.
        nextBtn.setEnabled(!TextUtils.isEmpty(identifyEt.getInputString()));
    }

    private void initNextButton() {
        // The type-specific label and remark are filled only in reset mode; in setting mode those
        // views keep whatever the layout defines.
        if (!isSettingMode) {
            updateIdentifyTypeView();
        }
        nextBtn.setOnClickListener(this::onNextClicked);
    }

    /**
     * 根据证件类型更新视图
     */
    private void updateIdentifyTypeView() {
        String hint;
        String remark;
        // Each known type sets a hint, a remark and a content type on the input. For example, type
        // 2 gives the HK hint, the HK remark and content type 3. Any value not listed, such as 8,
        // falls through to the generic hint, the default remark and content type 3.
        if (identifyType == 1) {//中国大陆身份证
            hint = ResUtils.getTopString(R.string.input_mainland_id_card);
            remark = ResUtils.getTopString(R.string.remark_mainland_id_card);
            identifyEt.setContentType(2);
        } else if (identifyType == 2) {//香港身份证
            hint = ResUtils.getTopString(R.string.input_hk_id_card);
            remark = ResUtils.getTopString(R.string.remark_hk_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 4) {//香港永久身份证
            hint = ResUtils.getTopString(R.string.input_hk_permanent_id_card);
            remark = ResUtils.getTopString(R.string.remark_hk_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 3) {//护照
            hint = ResUtils.getTopString(R.string.input_passport);
            remark = ResUtils.getTopString(R.string.remark_passport_id_card);
            identifyEt.setContentType(2);
        } else if (identifyType == 6) {//台湾身份证
            hint = ResUtils.getTopString(R.string.input_taiwan_id_card);
            remark = ResUtils.getTopString(R.string.remark_tw_id_card);
            identifyEt.setContentType(2);
        } else if (identifyType == 7) {//澳门通行证
            hint = ResUtils.getTopString(R.string.input_aomen_id_card);
            remark = ResUtils.getTopString(R.string.remark_aomen_id_card);
            identifyEt.setContentType(2);
        } else if (identifyType == 5) {//机构/基金组织代码证
            hint = ResUtils.getTopString(R.string.input_org_id_card);
            remark = ResUtils.getTopString(R.string.remark_org_id_card);
        } else {
            hint = ResUtils.getTopString(R.string.input_identify_id);
            remark = ResUtils.getTopString(R.string.remark_default_id_card);
            identifyEt.setContentType(3);
        }
        // The hint goes to the label above the input, not to the input's own hint, which initViews
        // has already set.
        identifyTypeTv.setText(hint);
        identifyTypeTv.setVisibility(View.VISIBLE);

        tvRemark.setText(remark);
    }

    /**
     * 点击下一步按钮
     */
    private void onNextClicked(View view) {
        verifyIdentify();
    }


    /**
     * 请求校验证件号
     */
    private void verifyIdentify() {
        // The request is bound to the activity lifecycle, so no callback reaches a destroyed
        // screen, and a loading indicator is shown while it runs.
        userLoader.verifyIdentifyId(identifyEt.getInputString())
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            if (isSettingMode) {
                                // Setting mode skips the phone-code step and goes straight to the
                                // new-password dialog.
                                TradePwdIdentifyActivity.this.startIdentityVerify();
                            } else {
                                Intent intent = new Intent(TradePwdIdentifyActivity.this, TradePwdPhoneActivity.class);
                                // If the phone step returns RESULT_OK, that result is passed on to
                                // this screen's caller and the screen closes. A result of 301
                                // clears the ID input so the user can enter it again. Any other
                                // code leaves the screen unchanged.
                                TradePwdIdentifyActivity.this.startActivityForResult(intent, (OnActivityResultListener<TradePwdIdentifyActivity>) (activity, requestCode, resultCode, data) -> {
                                    if (resultCode == Activity.RESULT_OK) {
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    } else if (resultCode == 301) {
                                        activity.identifyEt.getEditText().setText("");//清空输入框
                                    }
                                });
                            }
                        } else {
                            // The error is shown inline only in setting mode and only when the
                            // layout has tv_message; otherwise it is shown as a toast.
                            if (isSettingMode && tvMessage != null) {
                                tvMessage.setText(baseResponse.getMsg());
                            } else {
                                Tip.showShortToast(baseResponse.getMsg());
                            }
                        }
                    }
                });
    }

    private void startIdentityVerify() {
        UserUtil.showNewTradePasswordDialog(this, new UserUtil.TradeAuthCallback() {
            @Override
            public void onSuccess() {
                // The interface's default onSuccess runs first; then this screen reports RESULT_OK
                // and closes.
                UserUtil.TradeAuthCallback.super.onSuccess();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Opens the flow in reset mode with no result listener.
     */
    public static void start(Activity activity) {
        launch(activity, false);
    }

    /**
     * @param activity
     * @param isSettingTradePassword 是否为设置交易密码，即初次设置交易密码模式
     */
    public static void launch(Activity activity, boolean isSettingTradePassword) {
        // Passes a null listener, so the caller does not handle the result of this screen.
        startWithIdentifyType(activity, isSettingTradePassword, null);
    }

    /**
     * 跳转某些需要二次验证证件类型的功能
     *
     * @param listener
     */
    public static void startWithIdentifyType(Activity activity, boolean isSettingTradePassword,
                                             OnActivityResultListener listener) {
        // Callers that are not a BaseActivity get no screen and no message, because the lifecycle
        // binding and the listener-based startActivityForResult come from BaseActivity.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        //更新类型之后再跳转
        new UserLoader().getIdentifyType()
                .compose(((BaseActivity) activity).bindToLifecycle())
                .compose(new WithLoading(activity))
                .subscribe(new ResponseObserver<BaseResponse<IdentifyTypeResponse>>() {
                    @Override
                    public void onNext(BaseResponse<IdentifyTypeResponse> baseResponse) {
                        // The screen opens only after the type lookup succeeds and carries the
                        // server's type. On failure only a toast is shown and nothing is opened.
                        if (baseResponse.isSuccess()) {
                            Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
                            intent.putExtra("key_identify_type", baseResponse.getData().getIdentifyType());
                            intent.putExtra("KEY_IS_SETTING_TRADE_PASSWORD", isSettingTradePassword);
                            ((BaseActivity) activity).startActivityForResult(intent, listener);
                        } else {
                            Tip.showShortToast(baseResponse.getMsg());
                        }
                    }
                });

    }

    /**
     * The service area opens the broker contact dialog.
     */
    private void onServiceClicked(View view) {
        UserUtil.showBrokerDialogPlain(this);
    }
}
