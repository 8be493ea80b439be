/*
 * Runs the account security settings screen: phone and email binding, login, trade and account
 * password rows, and three biometric switches (login, app lock, trade lock). onCreate binds the
 * views once. refreshAccountSafeInfo then sets visibility, labels and switch states from UserInfo,
 * feature flags and SecureManager on every onResume, and again after a successful server reload
 * triggered from onActivityResult. Taps go through onClick, which dispatches by view id to other
 * screens, confirmation dialogs or biometric prompts. Dialogs and SafeVerifyCallback re-enter the
 * trade lock flow by calling performClick on that switch.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.arch.core.util.Function;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.UserUtilDefaults;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import toast.EnvChangeHelper;

import observer.ResponseObserver;

import kotlin.Unit;

import account.CouponCodeEncoder;

public class AccountSafeActivity extends BaseActivity {
    private CommonNextItemView addLoginAccount;
    private CommonNextItemSwitchView tradeLockSwitch;
    private CommonNextItemView phoneNumber;
    private CommonNextItemSwitchView lockSwitch;
    private CommonNextItemView lockInterval;
    private CommonNextItemView loginDeviceManagement;
    private CommonNextItemView securityCode;
    private View tradeSetting;
    private CommonNextItemView modifyEmail;
    private CommonNextItemSwitchView biometricLoginSwitch;
    private CommonNextItemView tradeLockInterval;
    private CommonNextItemView modifyLoginPassword;
    private TitleBar titleBar;
    private CommonNextItemView modifyTradePassword;
    private CommonNextItemView tokenApp;
    private CommonNextItemView modifyAccountPassword;
    private View layoutTradeSetting;
    private CommonNextItemView setTradePassword;
    private CommonNextItemView unRegisterAccount;
    private CommonNextItemView assetProtect;
    /**
     * Loader behind the screen's two network calls: the account unregistration in
     * onUnRegisterClick and the user info reload in loadUserInfoAggregation.
     */
    private UserLoader userLoader = new UserLoader();

    /**
     * These empty static methods are cancel or dismiss callbacks for dialogs, so choosing cancel
     * only closes the dialog and leaves every switch and stored setting as it was.
     */
    private static void noOpCancelBiometricLogin() {
    }

    private static void noOpCancelBiometricLoginSetting() {
    }

    private static void noOpCancelLockSwitch() {
    }

    private static void noOpCancelTradeBiometricTip() {
    }

    private static void noOpCancelTradeLock() {
    }

    private static void noOpCancelTradeLockSwitch() {
    }

    private static void onBiometricNotSupported() {
    }

    private static void onLockBiometricNotSupported() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_safe);
        // Only binds views and wires listeners; the displayed content is filled in by
        // refreshAccountSafeInfo, which onResume runs after onCreate.
        initView();
    }

    private void initView() {
        this.phoneNumber = (CommonNextItemView) findViewById(R.id.phone_number);
        this.modifyLoginPassword = (CommonNextItemView) findViewById(R.id.modify_login_password);
        this.securityCode = (CommonNextItemView) findViewById(R.id.security_code);
        this.tokenApp = (CommonNextItemView) findViewById(R.id.token_app);
        this.setTradePassword = (CommonNextItemView) findViewById(R.id.set_trade_password);
        this.modifyTradePassword = (CommonNextItemView) findViewById(R.id.modify_trade_password);
        this.modifyAccountPassword = (CommonNextItemView) findViewById(R.id.modify_account_password);
        this.biometricLoginSwitch = (CommonNextItemSwitchView) findViewById(R.id.biometric_login_switch);
        this.lockSwitch = (CommonNextItemSwitchView) findViewById(R.id.lock_switch);
        this.assetProtect = (CommonNextItemView) findViewById(R.id.asset_protect);
        this.lockInterval = (CommonNextItemView) findViewById(R.id.lock_interval);
        this.tradeLockInterval = (CommonNextItemView) findViewById(R.id.trade_lock_interval);
        this.addLoginAccount = (CommonNextItemView) findViewById(R.id.add_login_account);
        this.unRegisterAccount = (CommonNextItemView) findViewById(R.id.un_register_account);
        this.layoutTradeSetting = findViewById(R.id.layout_trade_setting);
        this.modifyEmail = (CommonNextItemView) findViewById(R.id.modify_email);
        this.tradeLockSwitch = (CommonNextItemSwitchView) findViewById(R.id.trade_lock_switch);
        this.tradeSetting = findViewById(R.id.trade_setting);
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Of the views bound here, these five get click listeners in this method: the add-account
        // row opens its own screen, and the other four go through onClick's id dispatch.
        this.addLoginAccount.setOnClickListener(view -> openAddLoginAccount(view));
        this.biometricLoginSwitch.setOnClickListener(this::onClick);
        this.lockSwitch.setOnClickListener(this::onClick);
        this.assetProtect.setOnClickListener(this::onClick);
        this.tradeLockSwitch.setOnClickListener(this::onClick);
        this.loginDeviceManagement = (CommonNextItemView) findViewById(R.id.login_device_management);
        // With this feature the phone and email rows lose their arrow icon and are disabled, so
        // they act as read-only displays.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_NOT_EDIT_PHONE_MAIL)) {
            this.phoneNumber.getRightIcon().setVisibility(View.GONE);
            this.modifyEmail.getRightIcon().setVisibility(View.GONE);
            this.phoneNumber.setEnabled(false);
            this.modifyEmail.setEnabled(false);
        }
        // A caller can pass SET_TRADE_BIOMETRIC_SWITCH=true to be offered the trade biometric
        // prompt on arrival; without the extra the default false shows nothing. post defers the
        // dialog until the switch's message queue runs it, after onCreate has returned.
        if (getIntent().getBooleanExtra("SET_TRADE_BIOMETRIC_SWITCH", false)) {
            this.tradeLockSwitch.post(() -> showEnableTradeBiometricTip());
        }
    }

    private void showEnableTradeBiometricTip() {
        Tip.showConfirmCancelDialog(this, "", getString(R.string.enable_face_touch_id_for_transaction_orders),
                () -> clickTradeLockSwitchOnConfirm(), () -> noOpCancelTradeBiometricTip());
    }

    /**
     * Confirming replays a tap on the trade lock switch, so the full enable flow in onClick's
     * trade_lock_switch branch runs, including the enrollment and trade password checks.
     */
    private void clickTradeLockSwitchOnConfirm() {
        this.tradeLockSwitch.performClick();
    }

    /**
     * Check-change listener for the trade lock switch, attached in refreshAccountSafeInfo. It only
     * persists the new state to SecureManager; whether the switch may turn on is decided earlier,
     * in onClick.
     */
    private static void onTradeLockChanged(CompoundButton button, boolean b) {
        SecureManager.INSTANCE.setTradeBiometricLockSwitch(b);
    }

    /**
     * The replayed tap goes through onClick's trade lock branch, the same path as a manual tap, so
     * re-enabling the lock after a password change gets the usual checks.
     */
    private void clickTradeLockSwitchOnReset() {
        this.tradeLockSwitch.performClick();
    }

    private void openAddLoginAccount(View view) {
        startActivity(SwitchAccountActivity.Companion.createIntent(this));
    }

    /**
     * For app type 63, a changed trade password ends the session. Otherwise an
     * active trade biometric lock is switched off and the user is offered to turn it back on,
     * which replays a tap on the switch.
     */
    private void onModifyTradePasswordResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (63 == Organization.SHIFU.getAppType()) {
                Tip.showConfirmMessage(this, "", getString(R.string.modify_login_password_success),
                        () -> logoutAndFinish());
                return;
            }
            SecureManager secureManager = SecureManager.INSTANCE;
            if (secureManager.isTradeBiometricLockOn()) {
                // The lock is switched off before the dialog appears, so cancelling leaves it off;
                // only the go-to-open choice re-runs the enable flow.
                secureManager.setTradeBiometricLockSwitch(false);
                Tip.showMessageConfirmDialog(this, getString(R.string.need_to_reset_trade_biometric_lock_setting),
                        getString(R.string.go_to_open), () -> clickTradeLockSwitchOnReset(), getString(R.string.cancel),
                        () -> noOpCancelTradeLock());
            }
        }
    }

    /**
     * Result handler for the fund password screen used when 2FA is off. Outside app type 63, or
     * for any result other than RESULT_OK, it does nothing.
     */
    private void onFundPasswordModified(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && 63 == Organization.SHIFU.getAppType()) {
            Tip.showConfirmMessage(this, "", getString(R.string.modify_login_password_success),
                    () -> logoutAndFinishOnFundPwdChange());
        }
    }

    /**
     * Same shape as onFundPasswordModified but for the separate account password row: after the
     * confirm message the user is logged out and the screen closes.
     */
    private void onModifyAccountPasswordResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && 63 == Organization.SHIFU.getAppType()) {
            Tip.showConfirmMessage(this, "", getString(R.string.modify_login_password_success),
                    () -> logoutAndFinishOnPwdChange());
        }
    }

    private void onUnRegisterClick() {
        // Users with a bound fund account only get an informational dialog whose confirm does
        // nothing, and the method returns before any network call.
        if (SingleManager.getUserInfo().isHasBindFundAccount()) {
            String topString = ResUtils.getTopString(R.string.un_register_binded_account_tip);
            String string = getString(R.string.i_know);
            Tip.showConfirmWithAction(this, topString, new Tip.ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            }, string);
            return;
        }
        String topString2 = ResUtils.getTopString(R.string.un_register_account_tip);
        String topString3 = ResUtils.getTopString(R.string.confirm_un_register);
        String topString4 = ResUtils.getTopString(R.string.let_me_think);
        // Otherwise a two-button dialog asks for confirmation. Only its confirm button starts the
        // unregister request; the let-me-think button has no listener.
        Tip.showConfirmDialog(this, "", topString2, topString3, new Tip.ConfirmListener() {
            @Override
            public void onConfirm() {
                AccountSafeActivity.this.userLoader.unRegister().compose(new WithLoading<>(AccountSafeActivity.this)).subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // On success the local user info is cleared, RESULT_OK (-1) is handed to
                        // the caller and the screen finishes. On failure the screen stays open and
                        // shows the server's message in a single-button dialog.
                        if (baseResponse.isSuccess()) {
                            SingleManager.getUserInfo().clearUserInfo();
                            Tip.showErrorToastById(R.string.un_register_success);
                            AccountSafeActivity.this.setResult(-1);
                            AccountSafeActivity.this.finish();
                            return;
                        }
                        Tip.showConfirmDialog(AccountSafeActivity.this, "", baseResponse.getMsg(), AccountSafeActivity.this.getString(R.string.i_know), null, null, null, true);
                    }
                });
            }
        }, topString4, null, false);
    }

    /**
     * Click dispatcher keyed on view id. Each branch returns or ends the if-else chain, so at most
     * one action runs per tap. z starts as true and is read only by the email branch.
     */
    public void onClick(View view) {
        int id = view.getId();
        // Changing the phone requires a login password; without one, the user is offered the
        // chance to set it instead.
        if (id == R.id.phone_number) {
            if (SingleManager.getUserInfo().isSetLoginPwd()) {
                ModifyPhoneActivity.start(this, 101);
                return;
            } else {
                showNoLoginPasswordTip();
                return;
            }
        }
        boolean z = true;
        // Login password changes report back through onModifyLoginPasswordResult, which can pass
        // the result on to this activity's own caller and close it.
        if (id == R.id.modify_login_password) {
            if (SingleManager.getUserInfo().isSetLoginPwd()) {
                startActivityForResult(new Intent(this, ModifyLoginPasswordActivity.class),
                        (baseActivity, i, i2, intent) -> onModifyLoginPasswordResult(baseActivity, i, i2, intent));
                return;
            } else {
                showNoLoginPasswordTip();
                return;
            }
        }
        if (id == R.id.security_code) {
            FlowSecurityCodeActivity.Companion.start(this);
            return;
        }
        // With ID verification enabled, the trade password is set after an identity check;
        // otherwise the set screen opens directly.
        if (id == R.id.set_trade_password) {
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION)) {
                TradePwdIdentifyActivity.launch(this, true);
                return;
            } else {
                SetTradePwdActivity.start(this);
                return;
            }
        }
        // The 2FA flag picks both the screen and the result handler: ModifyTradePwdActivity ends
        // in onModifyTradePasswordResult, and the fund password screen ends in
        // onFundPasswordModified.
        if (id == R.id.modify_trade_password) {
            if (isSupport2FA()) {
                startActivityForResult(new Intent(this, ModifyTradePwdActivity.class),
                        (baseActivity, i, i2, intent) -> onModifyTradePasswordResult(baseActivity, i, i2, intent));
                return;
            } else {
                startActivityForResult(ModifyFundPasswordActivity.createIntent(this),
                        (baseActivity, i, i2, intent) -> onFundPasswordModified(baseActivity, i, i2, intent));
                return;
            }
        }
        if (id == R.id.modify_account_password) {
            startActivityForResult(ModifyFundPasswordActivity.createIntent(this),
                    (baseActivity, i, i2, intent) -> onModifyAccountPasswordResult(baseActivity, i, i2, intent));
            return;
        }
        if (id == R.id.un_register_account) {
            onUnRegisterClick();
            return;
        }
        // Biometric login checks run in order. Unusable hardware forces the switch off. No strong
        // enrollment while the switch is off sends the user to system settings. An on switch is
        // turned off. Otherwise, enabling needs a stored login credential.
        if (id == R.id.biometric_login_switch) {
            if (!SecureManager.isBiometricUsable()) {
                Tip.showMessageDialogById(this, R.string.devices_not_support_for_biometric_identification,
                        () -> onBiometricNotSupported());
                this.biometricLoginSwitch.setChecked(false);
                return;
            }
            if (SecureManager.isNoneEnrolledStrong() && !this.biometricLoginSwitch.isChecked()) {
                String string = getString(R.string.enable_biometric_setting_tip);
                String string2 = getString(R.string.go_to_set_biometric);
                String string3 = getString(R.string.cancel);
                Tip.showConfirmDialog(this, "", string, string2, () -> openTradeBiometricSettings(), string3,
                        () -> noOpCancelBiometricLoginSetting(), true);
                return;
            }
            // Turning off needs no verification: a tip is shown and the switch's checked state is
            // inverted on the spot.
            if (this.biometricLoginSwitch.isChecked()) {
                Tip.showErrorMessage(getString(R.string.turn_off_biometric_login_tip));
                CommonNextItemSwitchView commonSettingItemSwitchView = this.biometricLoginSwitch;
                commonSettingItemSwitchView.setChecked(!commonSettingItemSwitchView.isChecked());
                return;
            }
            CouponCodeEncoder couponCodeEncoder = CouponCodeEncoder.INSTANCE;
            // Without a stored login credential biometric login can't be set up, so the user is
            // asked to sign in again. Confirming logs out, falls back to a guest login if needed,
            // opens the login screen and closes this one.
            if (couponCodeEncoder.getLoginCredential() == null) {
                Tip.showConfirmDialog(this, "", getString(R.string.open_biometric_login_need_login_again),
                        getString(R.string.confirm), () -> logoutAndOpenLogin(), getString(R.string.cancel),
                        () -> noOpCancelBiometricLogin(), true);
            } else {
                // With a credential, enabling takes two steps: once enableBiometricLogin calls
                // back, onBiometricLoginVerified starts a crypto auth, and only that auth's
                // success checks the switch.
                couponCodeEncoder.enableBiometricLogin(this, () -> onBiometricLoginVerified());
            }
            return;
        }
        // App lock switch: the first two checks match biometric login. Turning it off skips the
        // tip. Turning it on needs a successful crypto auth, whose success handler checks the
        // switch; failures only show the message.
        if (id == R.id.lock_switch) {
            if (!SecureManager.isBiometricUsable()) {
                Tip.showMessageDialogById(this, R.string.devices_not_support_for_biometric_identification,
                        () -> onLockBiometricNotSupported());
                this.lockSwitch.setChecked(false);
                return;
            }
            if (SecureManager.isNoneEnrolledStrong() && !this.lockSwitch.isChecked()) {
                String string4 = getString(R.string.enable_biometric_setting_tip);
                String string5 = getString(R.string.go_to_set_biometric);
                String string6 = getString(R.string.cancel);
                Tip.showConfirmDialog(this, "", string4, string5, () -> openLockBiometricSettings(), string6,
                        () -> noOpCancelLockSwitch(), true);
                return;
            }
            if (this.lockSwitch.isChecked()) {
                CommonNextItemSwitchView commonSettingItemSwitchView2 = this.lockSwitch;
                commonSettingItemSwitchView2.setChecked(!commonSettingItemSwitchView2.isChecked());
                return;
            } else {
                SecureManager.startCryptoAuth(this, 4, 0, () -> onLockSwitchEnabled(),
                        (code, message) -> onBiometricTipAction(code, message));
                return;
            }
        }
        if (id == R.id.trade_lock_switch) {
            // Checks are ordered. First, no enrolled biometric leads to system settings. Second, a
            // missing trade password leads to setting one, after which SafeVerifyCallback replays
            // this tap. Third, the trade password is verified and biometric auth starts once it
            // passes. Turning off is immediate.
            if (SecureManager.INSTANCE.isNoneEnrolledByDefault() && !this.tradeLockSwitch.isChecked()) {
                String string7 = getString(R.string.enable_biometric_setting_tip);
                String string8 = getString(R.string.go_to_set_biometric);
                String string9 = getString(R.string.cancel);
                Tip.showConfirmDialog(this, "", string7, string8, () -> openTradeLockBiometricSettings(), string9,
                        () -> noOpCancelTradeLockSwitch(), true);
                return;
            } else if (!SingleManager.getUserInfo().isTradePassword() && !this.tradeLockSwitch.isChecked()) {
                UserUtil.showNoTradePwdDialog(this, () -> verifyIdentityThenEnableTradeLock());
                return;
            } else if (!this.tradeLockSwitch.isChecked()) {
                // This anonymous callback mirrors SafeVerifyCallback: every method except
                // onSuccess delegates to UserUtilDefaults and passes the callback itself.
                UserUtil.showTradePasswordLogin(this, true, new UserUtil.TradeAuthCallback() {
                    private Unit showAuthFailure(Integer code, String message) {
                        Tip.showErrorMessage(message);
                        return null;
                    }

                    // Success path: show the tip and check the switch. The on state is then stored
                    // by onTradeLockChanged, the listener attached during refresh.
                    private Unit onTradeBiometricEnabled() {
                        Tip.showErrorMessage(AccountSafeActivity.this.getString(R.string.turn_on_biometric_trade_tip));
                        AccountSafeActivity.this.tradeLockSwitch.setChecked(true);
                        return null;
                    }

                    @Override
                    public boolean isForgetPasswordEnabled() {
                        return UserUtilDefaults.shouldAllowAccess(this);
                    }

                    @Override
                    public boolean shouldShowToast() {
                        return UserUtilDefaults.isGuestAllowed(this);
                    }

                    @Override
                    public boolean isBioUnlockEnabled() {
                        return UserUtilDefaults.isLoginBlocked(this);
                    }

                    @Override
                    public void onBioUnlock(YXDialog yXDialog) {
                        UserUtilDefaults.onDialogShown(this, yXDialog);
                    }

                    @Override
                    public void onTradeTokenSuccess(BaseResponse baseResponse) {
                        UserUtilDefaults.onLoginResponse(this, baseResponse);
                    }

                    @Override
                    public void onFailed(int i, String str) {
                        UserUtilDefaults.onError(this, i, str);
                    }

                    @Override
                    public void onSuccess() {
                        // Biometric auth starts only once the trade password dialog succeeds. The switch is checked only after that auth succeeds.
                        SecureManager.startAuth(AccountSafeActivity.this, 1, 0, () -> onTradeBiometricEnabled(),
                                (code, message) -> showAuthFailure(code, message));
                    }
                });
                return;
            } else {
                // Turning off is immediate: a tip is shown and the switch is unchecked. The stored
                // flag is written by onTradeLockChanged, the attached listener.
                Tip.showErrorMessage(getString(R.string.turn_off_biometric_trade_tip));
                this.tradeLockSwitch.setChecked(false);
                return;
            }
        }
        // The time dialog starts from the stored lock time and hands the chosen value to
        // onLockIntervalSelected, which stores it and rewrites the row.
        if (id == R.id.lock_interval) {
            Tip.showDefaultTimeSettingDialog(this, SecureManager.INSTANCE.getLockTime(),
                    (Function<Integer, Unit>) time -> onLockIntervalSelected(time));
        } else if (id == R.id.asset_protect) {
            startActivity(new Intent(this, AssetProtectActivity.class));
        } else if (id == R.id.trade_setting) {
            TradeSettingsActivity.start(this);
        } else if (id == R.id.trade_lock_interval) {
            startActivity(new Intent(this, TradeLockSettingActivity.class));
        } else if (id == R.id.login_device_management) {
            startActivity(new Intent(this, LoginDeviceManagementActivity.class));
        } else if (id == R.id.modify_email) {
            // z stays true for a null or empty email, which opens the bind screen, and becomes
            // false otherwise, which opens the modify screen.
            String email = SingleManager.getUserInfo().getEmail();
            if (email != null && !email.isEmpty()) {
                z = false;
            }
            startActivity(z ? new Intent(this, BindEmailActivity.class) : new Intent(this, ModifyEmailActivity.class));
        } else if (id == R.id.token_app) {
            TokenAppConnectActivity.Companion.start(this);
        }
    }

    /**
     * Shows the auth failure message. The returned Unit is always null.
     */
    public static Unit onBiometricTipAction(Integer code, String str) {
        return showBiometricTip(code, str);
    }

    /**
     * Returns null where a Kotlin Unit is expected. The code argument is not used; only the
     * message is shown.
     */
    private static Unit showBiometricTip(Integer code, String str) {
        Tip.showErrorMessage(str);
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK from a screen started for a result triggers a server reload of user info;
        // other results leave the current data as is.
        if (resultCode == RESULT_OK) {
            loadUserInfoAggregation();
        }
    }

    /**
     * Order of steps: log out, restore a guest session if needed, then open the login screen, and
     * finally finish this screen so it leaves the back stack.
     */
    private void logoutAndOpenLogin() {
        UserUtil.logoutUser();
        UserUtil.guestLoginIfNeeded();
        LoginActivity.start(this);
        finish();
    }

    /**
     * logoutAndFinish, logoutAndFinishOnFundPwdChange and logoutAndFinishOnPwdChange have
     * identical bodies; each ends the session and closes the screen after a password change under
     * app type 63.
     */
    private void logoutAndFinish() {
        UserUtil.logoutUser();
        finish();
    }

    private void logoutAndFinishOnFundPwdChange() {
        UserUtil.logoutUser();
        finish();
    }

    private void logoutAndFinishOnPwdChange() {
        UserUtil.logoutUser();
        finish();
    }

    /**
     * Offered when the phone or login password row is tapped without a login password. Confirm
     * opens the set screen; cancel has no listener.
     */
    private void showNoLoginPasswordTip() {
        Tip.showConfirmDialog(this, "", getString(R.string.no_login_password), getString(R.string.go_set), new Tip.ConfirmListener() {
            @Override
            public void onConfirm() {
                SetLoginPwdActivity.start(AccountSafeActivity.this, false, null, false, null);
            }
        }, getString(R.string.cancel), null, true);
    }

    /**
     * Refreshing on every resume picks up changes made in screens opened from here, such as new
     * bindings or passwords, as reflected in UserInfo and SecureManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountSafeInfo();
    }

    /**
     * Runs from onResume and after loadUserInfoAggregation saves fresh data. It sets visibility,
     * labels and switch states, then reworks dividers for the final layout.
     */
    private void refreshAccountSafeInfo() {
        boolean z;
        if (SingleManager.getUserInfo().isBindPhone()) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // For example, area code 852 gives "+852 " followed by the masked phone number.
            this.phoneNumber.setMessage(String.format("+%s %s", userInfo.getAreaCode(), userInfo.getEncryptPhoneNumber()));
            this.phoneNumber.setMessageTextColor(ResUtils.getTopColor(R.color.dark_default_text_color));
        } else {
            this.phoneNumber.setMessage(getString(R.string.no_bind));
            this.phoneNumber.setMessageTextColor(ResUtils.getTopColor(R.color.dark_third_text_color));
        }
        String email = SingleManager.getUserInfo().getEmail();
        if (email == null || email.isEmpty()) {
            this.modifyEmail.setMessage(getString(R.string.no_bind));
        } else {
            this.modifyEmail.setMessage(SingleManager.getUserInfo().getEncryptEmail());
        }
        // The trade section shows only when a trade login is needed. With 2FA, exactly one of the
        // set and modify trade password rows shows, depending on whether a trade password exists.
        // Without 2FA only the modify row shows, retitled as account password.
        if (UserUtil.needsTradeLogin()) {
            this.layoutTradeSetting.setVisibility(View.VISIBLE);
            boolean isSupport2FA = isSupport2FA();
            boolean isSupportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_ACCOUNT_FACEFINGERPRINT);
            boolean isSupportFeature2 = SingleManager.getFeatureStrategy().isSupportFeature(Feature.ACCOUNT_HIDE_LOGIN);
            if (isSupport2FA) {
                boolean isTradePassword = SingleManager.getUserInfo().isTradePassword();
                this.setTradePassword.setVisibility(isTradePassword ? 8 : 0);
                this.modifyTradePassword.setVisibility(isTradePassword ? 0 : 8);
            } else {
                this.setTradePassword.setVisibility(View.GONE);
                this.modifyTradePassword.setVisibility(View.VISIBLE);
                this.modifyTradePassword.setTitle(getString(R.string.modify_account_password));
            }
            // The account password row needs 2FA and is hidden when ACCOUNT_HIDE_LOGIN is
            // supported; 8 and 0 are View.GONE and View.VISIBLE.
            this.modifyAccountPassword.setVisibility((!isSupport2FA || isSupportFeature2) ? 8 : 0);
            this.assetProtect.setVisibility(isSupportFeature ? 0 : 8);
        } else {
            this.layoutTradeSetting.setVisibility(View.GONE);
        }
        // This runs after the trade block, so for app type 63 this title replaces the account
        // password title set in the non-2FA case.
        if (63 == Organization.SHIFU.getAppType()) {
            this.modifyTradePassword.setTitle(getString(R.string.modify_login_password));
        }
        // The listener is detached while the switch is set from stored state, so that setChecked
        // cannot reach onBiometricLoginToggled; it is reattached afterwards.
        this.biometricLoginSwitch.setOnCheckChangeListener(null);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_BIOMETRICLOGIN) && SecureManager.INSTANCE.canAuthenticateAllowed()) {
            this.biometricLoginSwitch.setVisibility(View.VISIBLE);
            this.biometricLoginSwitch.setChecked(CouponCodeEncoder.INSTANCE.isBiometricLoginEnabled());
        } else {
            // When biometric login can't be offered, the row is hidden and the stored enablement
            // is also forced to false.
            this.biometricLoginSwitch.setVisibility(View.GONE);
            CouponCodeEncoder.INSTANCE.setBiometricLoginEnabled(false);
        }
        this.biometricLoginSwitch.setOnCheckChangeListener((compoundButton, z2) -> onBiometricLoginToggled(compoundButton, z2));
        this.lockSwitch.setOnCheckChangeListener(null);
        // Either DIRECT_LOGIN or ACCOUNT_LOGIN hides both the app lock switch and the modify login
        // password row.
        boolean isSupportFeaturesOr = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_FACEFINGERPRINT) && SecureManager.INSTANCE.canAuthenticateAllowed() && !isSupportFeaturesOr) {
            SecureManager secureManager = SecureManager.INSTANCE;
            long lockTime = secureManager.getLockTime();
            boolean isLockSwitchOn = secureManager.isLockSwitchOn();
            // Lock time is in milliseconds and is divided with integer arithmetic: 300000 gives 5
            // and 90000 gives 1, followed by the minutes string.
            String format = String.format("%s %s", Long.valueOf(lockTime / 60 / 1000), getString(R.string.minutes));
            this.lockInterval.setMessage(format);
            // The interval row shows only while the lock is on, matching what onLockSwitchChanged
            // does on a toggle.
            this.lockInterval.setVisibility(isLockSwitchOn ? 0 : 8);
            this.lockSwitch.setChecked(isLockSwitchOn);
            this.lockSwitch.setVisibility(View.VISIBLE);
        } else {
            this.lockSwitch.setVisibility(View.GONE);
            this.lockInterval.setVisibility(View.GONE);
        }
        this.lockSwitch.setOnCheckChangeListener((compoundButton, z2) -> onLockSwitchChanged(compoundButton, z2));
        if (UserUtil.isBiometricAuthEnabled()) {
            this.tradeLockSwitch.setVisibility(View.VISIBLE);
            this.tradeLockSwitch.setChecked(SecureManager.INSTANCE.isTradeBiometricLockOn());
        } else {
            this.tradeLockSwitch.setVisibility(View.GONE);
        }
        this.tradeLockSwitch.setOnCheckChangeListener((compoundButton, z2) -> onTradeLockChanged(compoundButton, z2));
        // Trade unlock time goes through the same millisecond-to-minute step: 600000 becomes "10",
        // which is formatted into the trade_page_unlock_pattern_mins string.
        long tradeUnlockMillis = SecureManager.INSTANCE.getTradeUnlockMillis();
        Object valueOf = String.valueOf(tradeUnlockMillis / 60 / 1000);
        String string = getString(R.string.trade_page_unlock_pattern_mins, new Object[]{valueOf});
        this.tradeLockInterval.setMessage(string);
        this.tradeLockInterval.setVisibility(63 == Organization.SHIFU.getAppType() ? 8 : 0);
        this.loginDeviceManagement.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_MANAGEMENT) ? 0 : 8);
        this.modifyLoginPassword.setVisibility(isSupportFeaturesOr ? 8 : 0);
        boolean isSupportFeaturesOr2 = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LOGIN_TOKEN, Feature.SETTING_OLD_TOKEN);
        this.tokenApp.setVisibility(isSupportFeaturesOr2 ? 0 : 8);
        // The account section title shows if at least one of these four rows is visible and hides
        // otherwise, so no empty header is left.
        if (this.modifyLoginPassword.getVisibility() == View.VISIBLE || this.lockSwitch.getVisibility() == View.VISIBLE || this.lockInterval.getVisibility() == View.VISIBLE || this.tokenApp.getVisibility() == View.VISIBLE) {
            findViewById(R.id.tv_account_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        }
        // The security code row needs both the embedded old-token feature and an opened account.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_EMBEDDED_OLDTOKEN)) {
            z = SingleManager.getUserInfo().isOpenedAccount();
        } else {
            z = false;
        }
        this.securityCode.setVisibility(z ? 0 : 8);
        // Divider work runs last, over the final visibilities; any exception it throws is
        // swallowed.
        try {
            updateDividers((ViewGroup) findViewById(R.id.layout_root));
        } catch (Exception unused) {
        }
    }

    /**
     * Persists biometric login state whenever the switch's check state changes while this listener
     * is attached.
     */
    private static void onBiometricLoginToggled(CompoundButton compoundButton, boolean z) {
        CouponCodeEncoder.INSTANCE.setBiometricLoginEnabled(z);
    }

    /**
     * Persists the app lock flag, shows an on or off toast, and shows or hides the interval row to
     * match.
     */
    private void onLockSwitchChanged(CompoundButton compoundButton, boolean z) {
        SecureManager.INSTANCE.setLockSwitch(z);
        EnvChangeHelper.showToast(this, getString(z ? R.string.turn_on_biometric_login_tip : R.string.turn_off_biometric_login_tip), true, false, 0, 0);
        this.lockInterval.setVisibility(z ? 0 : 8);
    }

    /**
     * Success callback of the lock crypto auth. It only checks the switch and leaves persistence
     * to onLockSwitchChanged.
     */
    private Unit onLockSwitchEnabled() {
        this.lockSwitch.setChecked(true);
        return null;
    }

    private Unit onBiometricLoginEnabled() {
        this.biometricLoginSwitch.setChecked(true);
        Tip.showErrorMessage(getString(R.string.turn_on_biometric_login_tip));
        return null;
    }

    /**
     * Second step of enabling biometric login, run once enableBiometricLogin reports back; only a
     * successful crypto auth reaches onBiometricLoginEnabled.
     */
    private Unit onBiometricLoginVerified() {
        SecureManager.startCryptoAuthSimple(this, 3, 0, () -> onBiometricLoginEnabled());
        return null;
    }

    /**
     * The three settings openers are identical; each is the confirm action of a different
     * enrollment dialog.
     */
    private void openTradeLockBiometricSettings() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    private void openLockBiometricSettings() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    private void openTradeBiometricSettings() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    /**
     * The selected time is in milliseconds, like the stored lock time: 120000 is shown as 2 plus
     * the minute string, with no space between.
     */
    private Unit onLockIntervalSelected(Integer time) {
        SecureManager.INSTANCE.setLockTime(time);
        String format = String.format("%s%s", Integer.valueOf(time.intValue() / 60 / 1000), getString(R.string.minute));
        this.lockInterval.setMessage(format);
        return null;
    }

    /**
     * Fetches aggregated user info bound to this activity's lifecycle. Only a successful response
     * is saved into UserInfo and redrawn; other responses get only ResponseObserver's base
     * handling.
     */
    private void loadUserInfoAggregation() {
        this.userLoader.getUserInfoAggregation().compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) baseResponse.getData());
                    AccountSafeActivity.this.refreshAccountSafeInfo();
                }
            }
        });
    }

    /**
     * Static result handler for the login password screen. For -100 or RESULT_OK it copies the
     * code as this activity's result and finishes; other codes keep the screen open.
     */
    private static void onModifyLoginPasswordResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
        if (resultCode == -100 || resultCode == RESULT_OK) {
            baseActivity.setResult(resultCode);
            baseActivity.finish();
        }
    }

    // Shows an item's divider only when the next visible sibling is also an item row; recurses into plain groups.
    private void updateDividers(final ViewGroup root) {
        int childCount = root.getChildCount();
        // Fewer than two children means there is no pair to compare, which also ends recursion
        // into single-child groups.
        if (childCount < 2) {
            return;
        }
        // The last child is never the current view, so its divider is left as is; children that
        // are not visible are skipped both as current and as next.
        for (int i = 0; i < childCount - 1; i++) {
            View childAt = root.getChildAt(i);
            if (childAt.getVisibility() == View.VISIBLE) {
                // Plain groups are treated as sections: their own children get the same treatment
                // instead of the group being compared with its siblings.
                if ((childAt instanceof ViewGroup) && !(childAt instanceof CommonNextItemView) && !(childAt instanceof CommonNextItemSwitchView)) {
                    updateDividers((ViewGroup) childAt);
                } else {
                    // Scans forward to the next visible sibling. For example, with items A, B
                    // (gone) and then a header, A's divider is hidden; with items A, B (gone) and
                    // C, A's divider shows.
                    int i2 = i + 1;
                    while (i2 < childCount) {
                        View childAt2 = root.getChildAt(i2);
                        if (childAt2.getVisibility() != View.VISIBLE) {
                            i2++;
                            continue;
                        }
                        // A visible non-item sibling, such as a section header, ends the section,
                        // so the current item's divider is hidden.
                        if (!(childAt2 instanceof CommonNextItemView) && !(childAt2 instanceof CommonNextItemSwitchView)) {
                            if (childAt instanceof CommonNextItemView) {
                                ((CommonNextItemView) childAt).setDividerVisibility(View.GONE);
                                break;
                            }
                            if (childAt instanceof CommonNextItemSwitchView) {
                                ((CommonNextItemSwitchView) childAt).showDivider(false);
                            }
                            break;
                        }
                        if (childAt instanceof CommonNextItemView) {
                            ((CommonNextItemView) childAt).setDividerVisibility(View.VISIBLE);
                        }
                        if (childAt instanceof CommonNextItemSwitchView) {
                            ((CommonNextItemSwitchView) childAt).showDivider(true);
                        }
                        // Only the first visible sibling matters, so the scan stops after one
                        // decision; if no later sibling is visible, the divider is left unchanged.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Used when no trade password exists. SafeVerifyCallback replays the switch tap once the flow
     * succeeds.
     */
    private void verifyIdentityThenEnableTradeLock() {
        UserUtil.reopenSetTradePassword(this, new SafeVerifyCallback(this));
    }

    /**
     * Package-private accessor so SafeVerifyCallback, in the same package, can click the private
     * trade lock switch.
     */
    static CommonNextItemSwitchView getTradeLockSwitch(AccountSafeActivity activity) {
        return activity.tradeLockSwitch;
    }

    /**
     * Feature flag used both to choose the trade password screens in onClick and to lay out the
     * trade rows in refreshAccountSafeInfo.
     */
    private boolean isSupport2FA() {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
    }
}
