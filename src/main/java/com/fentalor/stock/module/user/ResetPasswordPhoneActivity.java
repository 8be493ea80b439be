/*
 * First step of login-password reset: reads a phone number, which may be prefilled or masked with
 * '*', and sends the user to a captcha screen. A logged-in user goes straight to the reset
 * captcha. Otherwise PhoneChecker looks the number up first, and its callback picks among the
 * activation or registration captcha (service type 3), the personal or organisation reset captcha
 * (service type 1), or a message. The later screens report back through result callbacks that
 * finish this screen with the same code, so a result returns through the whole chain.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.PhoneChecker;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class ResetPasswordPhoneActivity extends BaseActivity {

    private PhoneInputView phoneInput;
    /**
     * True while the field shows a masked number. The watcher below checks it to decide whether to
     * clear the field.
     */
    private boolean phoneMasked;
    private PhoneChecker phoneChecker;
    private String initialPhone;

    /**
     * Used for the activation and registration paths. Phone and area code go as top-level extras,
     * with is_org true only for userType 1.
     */
    private void startVerifyCaptcha(int userType) {
        Intent intent = new Intent(ResetPasswordPhoneActivity.this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 3);
        intent.putExtra("key_area_code", this.getAreaCode());
        intent.putExtra("key_phone", this.getPhoneNumber2());
        intent.putExtra("key_is_org", userType == 1);

        // The static method reference means the callback touches only the activity it is handed,
        // not this instance's fields.
        startActivityForResult(intent, ResetPasswordPhoneActivity::forwardCaptchaResult);
    }

    /**
     * Only RESULT_OK is passed back. A cancelled or failed captcha leaves this screen open so the
     * user can retry.
     */
    private static void forwardCaptchaResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /**
     * Reset path. Phone and area code go inside a bundle under key_register_info, with the same
     * keys that the password step reads from that bundle.
     */
    private void startResetCaptcha(boolean isLP) {
        Intent intent = new Intent(ResetPasswordPhoneActivity.this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 1);
        Bundle bundle = new Bundle();
        bundle.putString("key_phone", this.getPhoneNumber2());
        bundle.putString("key_area_code", this.getAreaCode());
        intent.putExtra("key_register_info", bundle);

        intent.putExtra("KEY_ORG_RESET_PWD_TYPE", 1);
        intent.putExtra("key_is_org", isLP);

        startActivityForResult(intent, ResetPasswordPhoneActivity::forwardResetResult);
    }

    /**
     * A number containing '*' is a masked display value, so the full number is taken from the
     * stored user info instead of the field.
     */
    private String getPhoneNumber2() {
        String phoneNumber = phoneInput.getInputString();
        if (phoneNumber.contains("*")) {
            phoneNumber = SingleManager.getUserInfo().getPhoneNumber();
        }
        return phoneNumber;
    }

    private void initViews() {

        // The checker is built before the Next button's subscription below, which uses it.
        this.initPhoneChecker();
        this.phoneInput = findViewById(R.id.phone_number_et);
        Button nextBtn = findViewById(R.id.next_btn);

        String areaCode = getIntent().getStringExtra("key_area_code");
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        }

        phoneInput.setAfterTextChangeListener(s -> updateNextButton(nextBtn, s));

        if (!TextUtils.isEmpty(this.initialPhone)) {
            // A masked number switches the field to plain text input while the value still holds
            // '*'.
            if (this.initialPhone.contains("*")) {
                this.phoneMasked = true;
                this.phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        this.phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // 掩码号码在首次编辑时清空，恢复为电话输入
                if (phoneMasked) {
                    phoneMasked = false;
                    phoneInput.getEditText().setText(null);
                    phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                }
            }
        });
        this.phoneInput.getEditText().setText(this.initialPhone);
        // Puts the cursor after the prefilled number.
        this.phoneInput.getEditText().setSelection(phoneInput.getInputString().length());

        findViewById(R.id.phone_no_use).setOnClickListener(this::onPhoneUnusedClick);

        // A logged-in user can't change the area code or phone, so they can only reset the number
        // already on the account.
        if (SingleManager.getUserInfo().isLogin()) {
            phoneInput.getAreaCodeContainer().setEnabled(false);
            phoneInput.getEditText().setEnabled(false);
            phoneInput.getClearIv().setVisibility(View.GONE);
        }

        // throttleFirst drops taps within 500 ms of an accepted one, so a double tap opens only
        // one captcha screen.
        RxView.clicks(nextBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                if (SingleManager.getUserInfo().isLogin()) {
                    // The account's org flag picks the reset type without a server lookup.
                    boolean isCP = SingleManager.getUserInfo().isOrg();
                    startResetCaptcha(isCP);
                } else {
                    phoneChecker.checkPhone(getAreaCode(), getPhoneNumber2());
                }
            }
        });
    }

    private String getAreaCode() {
        return phoneInput.getAreaCode();
    }

    private void initPhoneChecker() {
        this.phoneChecker = new PhoneChecker(this);
        this.phoneChecker.setCallback(new PhoneChecker.PhoneCheckCallback() {


            @Override
            public boolean onCheckError(BaseResponse response) {
                List<CheckPhoneResp.CheckPhoneBean> list = response.getData() != null ? ((CheckPhoneResp) response.getData()).getList() : null;

                //列表为空或首项未注册时视为未注册
                boolean result = list == null || list.isEmpty() || !list.get(0).isRegistered();

                //需要激活
                if (response.getCode() == 300708) {
                    if (SingleManager.getUserInfo().isLogin()){
                        Tip.showShortToast(getString(R.string.captcha_login_to_activate));
                    }else {
                        if (result) {
                            Tip.showConfirmDialog(ResetPasswordPhoneActivity.this,
                                    getString(R.string.warm_prompt),
                                    getString(R.string.captcha_login_to_activate),
                                    getString(R.string.to_activate), () -> proceedAfterActivate(list), getString(R.string.cancel), null, false);
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                    return true;
                }

                // A successful lookup for a registered number gives result false and falls through
                // to return false. A successful lookup for an unregistered number is handled here.
                if (response.isSuccess()) {
                    if (result) {
                        if (SingleManager.getUserInfo().isLogin()){
                            Tip.showShortToast(getString(R.string.phone_no_registered));
                        }else {
                            Tip.showMessageConfirmDialog(ResetPasswordPhoneActivity.this,
                                    getString(R.string.phone_number_no_register),
                                    getString(R.string.go_to_register),
                                    () -> proceedAfterRegister(list), getString(R.string.cancel), null);
                        }
                        return true;
                    }
                }

                return false;
            }

            // Takes the user type from the first list entry, defaulting to 0. For example,
            // userType 1 starts the captcha with key_is_org true, and an empty list starts it as
            // personal.
            private void proceedAfterRegister(List<CheckPhoneResp.CheckPhoneBean> list) {
                int userType = 0;
                if (list != null && !list.isEmpty()) {
                    userType = list.get(0).getUserType();
                }
                startVerifyCaptcha(userType);
            }

            @Override
            public boolean onEnvSwitch(int code) {
                // Always returns false, so this screen takes no action of its own on an
                // environment switch.
                return false;
            }

            @Override
            public void onOrgAccount() {

                startResetCaptcha(true);
            }

            @Override
            public void onPersonalAccount(CheckPhoneResp checkPhoneResp) {
                startResetCaptcha(false);
            }

            // Same user-type choice as proceedAfterRegister: the first entry's type, or 0 when the
            // list is null or empty.
            private void proceedAfterActivate(List<CheckPhoneResp.CheckPhoneBean> list) {
                int userType = 0;
                if (list != null && !list.isEmpty()) {
                    userType = list.get(0).getUserType();
                }
                startVerifyCaptcha(userType);
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a cleared field disables Next.
     */
    private static void updateNextButton(Button nextBtn, @Nullable Editable s) {
        nextBtn.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_phone);
        // May be null, in which case the field starts empty and unmasked.
        this.initialPhone = getIntent().getStringExtra("key_phone");
        this.initViews();
    }

    private void onPhoneUnusedClick(View v) {

        Tip.showMessageConfirmDialog(ResetPasswordPhoneActivity.this,
                getString(R.string.if_phone_no_use),
                getString(R.string.customer_service),
                () -> openCustomerService(), getString(R.string.cancel), null);
    }

    private void openCustomerService() {
        UserUtil.showBrokerDialogPlain(this);
    }

    private static void forwardResetResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // -100: the password was reset and the user declined to log in again.
        if (resultCode == Activity.RESULT_OK || resultCode == -100) {

            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
