/*
 * Lets the user pick initial preferences (rise/fall color, quote style, light or night skin, smart
 * sort) and then moves on to MainActivity. initBaseView binds each setting row and fills it from
 * stored state. Tapping a row opens a bottom dialog; the choice is written to user info, shared
 * preferences or skin mode, and the row text is then refreshed. A color change for a logged-in
 * user is applied only after the server accepts it; otherwise it is applied locally at once, and
 * either path posts a LineColorChangeEvent on the RxBus. Confirm and back both run
 * openAccountIfNeeded, then forward the launch intent's data and extras to MainActivity and finish
 * this page.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import skinlistener.SkinLoadCallback;

import theme.DrawableLoader;

import event.LineColorChangeEvent;

import skinmanager.SkinLoader;

import observer.ResponseObserver;

/**
 * 初始化配置页
 */
public class InitSettingActivity extends BaseActivity {

    /**
     * Row showing the current skin name; assigned in initThemeSetting before updateThemeText reads
     * it.
     */
    private CommonNextItemView themeSettingItem;

    private CommonNextItemView quoteSettingItem;

    /**
     * Label for the rise/fall color, drawn with an icon and an arrow; its current text is passed
     * to the picker as the preselected choice.
     */
    private TextView colorTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_init;
    }

    @Override
    protected void initBaseView() {
        // Each init method assigns its view field before its update method reads it, so these
        // calls must run after the layout is set.
        super.initBaseView();
        initColorSetting();
        initQuoteSetting();
        initThemeSetting();
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this::onConfirmClick);

        SwitchCompat smartSortSwitch = findViewById(R.id.smart_sort_switch);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write the value back through setSmartSort.
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener(InitSettingActivity::onSmartSortChanged);
    }

    private void initThemeSetting() {
        themeSettingItem = findViewById(R.id.theme_setting);
        updateThemeText();
        themeSettingItem.setOnClickListener(this::onThemeClick);
    }

    private void showColorPicker() {
        // Choice index 0 is green-rise/red-fall and index 1 is red-rise/green-fall; this matches
        // updateColorSetting, where lineColor 1 means red rise.
        Tip.showQuoteColorDialog(this,
                new CharSequence[]{getString(R.string.green_rise_and_fall_red), getString(R.string.red_rise_and_fall_green)},
                colorTextView.getText(), true, Gravity.BOTTOM, UIUtil.dip2px(60.0F), this::onColorSelected);
    }

    private void onColorSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // The picker index is used directly as the stored color value: picking the second item
        // gives which = 1, which is stored as lineColorHk 1 and shows the ic_red_green icon.
        int lineColor = which;
        // Picking the color already in use does nothing: no request, no event.
        if (lineColor == SingleManager.getUserInfo().getLineColorHk()) {
            return;
        }

        // A guest's choice is stored only in local user info, and the UI and listeners are updated
        // straight away.
        if (!SingleManager.getUserInfo().isLogin()) {
            SingleManager.getUserInfo().setLineColorHk(lineColor);
            updateColorSetting();
            SingleManager.getRxBus().post(new LineColorChangeEvent(SingleManager.getUserInfo().getLineColorHk()));
        } else {
            // A logged-in user's choice is sent to the server first; nothing local changes until
            // LineColorSaveObserver sees a success response.
            UserConfigRequest userConfigRequest = new UserConfigRequest();
            userConfigRequest.setLineColorHk(lineColor);
            new UserLoader().modifyUserConfig(userConfigRequest)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new LineColorSaveObserver(this, lineColor));
        }
    }

    /**
     * Holds the activity and the requested color for the save request; on success it stores the
     * color, redraws the label and posts the change event; on failure it only toasts the server
     * message, so the old color stays.
     */
    static class LineColorSaveObserver extends ResponseObserver<BaseResponse> {
        final InitSettingActivity activity;
        final int color;

        LineColorSaveObserver(InitSettingActivity activity, int color) {
            this.activity = activity;
            this.color = color;
        }

        @Override
        public void onNext(BaseResponse response) {
            if (response.isSuccess()) {
                // The color must be stored before refreshColorText, because updateColorSetting
                // reads it back from user info.
                SingleManager.getUserInfo().setLineColorHk(color);
                refreshColorText(activity);
                SingleManager.getRxBus().post(new LineColorChangeEvent(SingleManager.getUserInfo().getLineColorHk()));
            } else {
                Tip.showShortToast(response.getMsg());
            }
        }
    }

    private void updateColorSetting() {
        // Only value 1 shows red rise; any other value, including 0, shows green rise.
        int topRes;
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            topRes = R.drawable.ic_red_green;
            colorTextView.setText(getString(R.string.red_rise_and_fall_green));
        } else {
            topRes = R.drawable.ic_green_red;
            colorTextView.setText(getString(R.string.green_rise_and_fall_red));
        }
        final Drawable drawableTop = ResUtils.getTopDrawable(topRes);
        Drawable drawableRight = ResUtils.getTopDrawable(R.drawable.ic_arrow_item_right);
        // Bounds are set only when both drawables resolve; setCompoundDrawables uses the bounds as
        // given, and the color icon is sized to 12 by 16 dp.
        if (drawableTop != null && drawableRight != null) {
            drawableTop.setBounds(0, 0, UIUtil.dip2px(12.0F), UIUtil.dip2px(16.0F));
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
        }
        /*
         * 设置TextView最终样式
         */
        colorTextView.setCompoundDrawables(drawableTop, null, drawableRight, null);
    }

    private void showThemeDialog() {
        final YXDialog themeDialog = getThemeDialog();
        ImageView whiteSkinIv = themeDialog.findViewById(R.id.white_skin_iv);
        ImageView nightSkinIv = themeDialog.findViewById(R.id.night_skin_iv);

        // Skin mode 1 marks the night option as selected; any other mode marks the white option,
        // and the other image keeps its layout default.
        if (SkinUtil.getSkinMode() == 1) {
            nightSkinIv.setImageResource(R.drawable.ic_night_skin_selected);
        } else {
            whiteSkinIv.setImageResource(R.drawable.ic_white_skin_selected);
        }

        whiteSkinIv.setOnClickListener(view -> onWhiteSkinSelected(themeDialog, view));
        nightSkinIv.setOnClickListener(view -> onNightSkinSelected(themeDialog, view));

        themeDialog.show();
    }

    @NonNull
    private YXDialog getThemeDialog() {
        // The height ratio is 60 dp over the window height; for example, 60 dp at density 3 is 180
        // px, and 180 / 1920 is about 0.094.
        return YXDialog.newBuilder(this)
                .contentLayout(R.layout.theme_setting_dialog)
                .gravity(Gravity.BOTTOM)
                .heightRatio((UIUtil.dip2px(60.0F) * 1.0F / UIUtil.getWindowScreenHeight(this)))
                .cancelable(true)
                .build();
    }

    private void onThemeClick(View themeSetting) {
        showThemeDialog();
    }

    private void onConfirmClick(View confirmButton) {
        UserUtil.openAccountIfNeeded(InitSettingActivity.this);
        returnToMain();
    }

    private void returnToMain() {
        // The incoming intent's data and extras are copied so MainActivity receives whatever this
        // page was launched with; finish removes this page from the back stack.
        Intent intent = new Intent(InitSettingActivity.this, MainActivity.class);
        Intent inIntent = getIntent();
        if (inIntent != null) {
            intent.setData(inIntent.getData());
            Bundle extras = inIntent.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        startActivity(intent);
        finish();
    }

    private void initQuoteSetting() {
        quoteSettingItem = findViewById(R.id.quote_setting);
        updateQuoteText();
        quoteSettingItem.setOnClickListener(this::onQuoteClick);
    }

    private void initColorSetting() {
        colorTextView = findViewById(R.id.tv_color);
        updateColorSetting();
        colorTextView.setOnClickListener(this::onColorClick);
    }

    static void refreshColorText(InitSettingActivity activity) {
        activity.updateColorSetting();
    }

    static void refreshThemeText(InitSettingActivity activity) {
        activity.updateThemeText();
    }

    private void onColorClick(View colorTextView) {
        showColorPicker();
    }

    @Override
    public void onBackPressed() {
        UserUtil.openAccountIfNeeded(InitSettingActivity.this);
        returnToMain();
    }

    @Override
    protected void onSkinChanged(boolean changedToLight) {
        // The color label's drawables are reloaded for the new skin, and the status bar takes the
        // new foreground color.
        updateColorSetting();
        UIUtil.setStatusBarColor(this, ResUtils.getTopColor(R.color.colorForeground));
        // A false argument selects lightMode and true selects darkMode; loadSkin passes true only
        // when nightModeSwitch is 0.
        if (!changedToLight) {
            UIUtil.lightMode(this);
        } else {
            UIUtil.darkMode(this);
        }
    }

    private void updateQuoteText() {
        // Defaults to traditional unless the app type is FUCHANG or FUCHANG_HS, which default to
        // standard; showQuoteDialog repeats this default, so both places must agree.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                Global.getAppType() != Organization.FUCHANG.getAppType()
                        &&
                        Global.getAppType() != Organization.FUCHANG_HS.getAppType())) {
            quoteSettingItem.setMessage(ResUtils.getTopString(R.string.quote_traditional));
        } else {
            quoteSettingItem.setMessage(ResUtils.getTopString(R.string.quote_standard));
        }
    }

    private void onQuoteClick(View quoteSetting) {
        showQuoteDialog();
    }

    private void updateThemeText() {
        // Skin mode 1 shows the night label; any other mode shows the white label.
        if (SkinUtil.getSkinMode() == 1) {
            themeSettingItem.setMessage(ResUtils.getTopString(R.string.night_skin));
        } else {
            themeSettingItem.setMessage(ResUtils.getTopString(R.string.white_skin));
        }
    }

    /**
     * Static because it touches only the stock manager, and the new state is stored on every
     * toggle.
     */
    private static void onSmartSortChanged(CompoundButton compoundButton, boolean isChecked) {
        SingleManager.getOptStockManager().setSmartSort(isChecked);
    }

    private void onWhiteSkinSelected(YXDialog themeDialog, View whiteSkinIv) {
        applyWhiteSkin();
        themeDialog.dismiss();
    }

    private void applyWhiteSkin() {
        // With a custom skin active, switching to white only saves mode 0. Otherwise the skin is
        // loaded with name "", strategy -1 and nightModeSwitch 1, and mode 0 is saved only if
        // loading succeeds.
        if (DrawableLoader.getInstance().isUsingCustomSkin()) {
            SkinUtil.saveSkinMode(0);
            updateThemeText();
        } else {
            loadSkin("", 1, -1, 0);
        }
    }

    private void onNightSkinSelected(YXDialog themeDialog, View nightSkinIv) {
        applyNightSkin();
        themeDialog.dismiss();
    }

    private void applyNightSkin() {
        // The branches are mirrored from white: with a custom skin active, "night.skin" is loaded
        // with strategy 0; otherwise only mode 1 is saved.
        if (DrawableLoader.getInstance().isUsingCustomSkin()) {
            loadSkin("night.skin", 0, 0, 1);
        } else {
            SkinUtil.saveSkinMode(1);
            updateThemeText();
        }
    }

    /**
     * Skin mode is saved and the theme row refreshed only in onSuccess; a failure is just logged,
     * so the stored mode and label keep their old values.
     */
    private void loadSkin(String skinName, final int nightModeSwitch, final int strategy, final int skinMode) {
        SkinLoader.getInstance().load(skinName, new SkinLoadCallback() {
            @Override
            public void onStart() {
                YXLog.i(TAG, "load skin start.");
            }

            @Override
            public void onSuccess() {
                YXLog.i(TAG, "load skin success.");
                SkinUtil.saveSkinMode(skinMode);
                refreshThemeText(InitSettingActivity.this);
                onSkinChanged(nightModeSwitch == 0);
            }

            @Override
            public void onFailed(String errMsg) {
                YXLog.e(TAG, "load skin failed: " + errMsg);
            }
        }, strategy);
    }

    private void showQuoteDialog() {
        final YXDialog quoteDialog = YXDialog.newBuilder(this)
                .contentLayout(R.layout.quote_setting_dialog)
                .gravity(Gravity.BOTTOM)
                .heightRatio((UIUtil.dip2px(60.0F) * 1.0F / UIUtil.getWindowScreenHeight(this)))
                .cancelable(true)
                .build();
        View view_traditional = quoteDialog.findViewById(R.id.view_traditional);
        View view_standard = quoteDialog.findViewById(R.id.view_standard);

        // The current choice decides which check mark is visible: traditional shows
        // view_traditional and hides view_standard, and the reverse for standard.
        boolean useTraditional = SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                Global.getAppType() != Organization.FUCHANG.getAppType()
                        &&
                        Global.getAppType() != Organization.FUCHANG_HS.getAppType());

        if (useTraditional) {
            view_traditional.setVisibility(View.VISIBLE);
            view_standard.setVisibility(View.GONE);
        } else {
            view_traditional.setVisibility(View.GONE);
            view_standard.setVisibility(View.VISIBLE);
        }

        // Each option saves its choice, refreshes the quote row and closes the dialog.
        quoteDialog.findViewById(R.id.ic_quote_standard).setOnClickListener(view -> onStandardQuoteSelected(quoteDialog, view));

        quoteDialog.findViewById(R.id.iv_quote_traditional).setOnClickListener(view -> onTraditionalQuoteSelected(quoteDialog, view));

        quoteDialog.show();
    }

    private void onTraditionalQuoteSelected(YXDialog quoteDialog, View itemTraditional) {
        // A stored true means traditional; updateQuoteText re-reads the preference, so the row
        // reflects the saved value.
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type", true);
        updateQuoteText();
        quoteDialog.dismiss();
    }

    private void onStandardQuoteSelected(YXDialog quoteDialog, View itemStandard) {
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type", false);
        updateQuoteText();
        quoteDialog.dismiss();
    }
}
