/*
 * Builds the settings screen and keeps its rows in step with shared state reached through
 * SingleManager: user info, feature strategy, preferences and skin. onClick dispatches by view id
 * to dialogs or other screens. Language and line color choices from a logged-in user go to the
 * server first and are applied locally only after a successful reply. For a guest they are applied
 * at once. Both paths post an event on the shared bus. Logout clears local user info whatever the
 * server answers, then refreshes the account rows. onResume re-reads the account, skin and quote
 * rows each time the screen returns to the front.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.module.quote.monitor.MonitorPushSettingActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.ratels.WebConfig;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

import cache.CacheCleaner;
import event.LineColorChangeEvent;
import observer.ResponseObserver;
import storage.UpgradeDownloader;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
    private TitleBar titleBar;
    private CommonNextItemView mineInfoItem;
    private TextView switchAccountView;
    private TextView logoutTv;
    private CommonNextItemView languageSwitchItem;
    private CommonNextItemView debugInfoItem;
    private CommonNextItemView quoteColorItem;
    private CommonNextItemView skinSettingItem;

    private CommonNextItemView quoteSettingItem;
    private YXDialog languageDialog;
    /**
     * Counts title taps in one streak. It is reset to 0 once no tap arrives for 2 seconds, and
     * reaching 10 toggles the debug row.
     */
    private int clickCount = 0;
    /**
     * Display name of the current language, set by updateLanguageItem. OptionAdapter compares it
     * with each option's text to highlight the current choice.
     */
    private String currentLangName;


    private View notificationSettingsView;

    private SwitchCompat smartSortSwitch;



    /**
     * Kept in a field so onTitleClick removes and re-posts the same Runnable instance; removal
     * only matches that instance.
     */
    private Runnable resetClickCountTask = this::resetClickCount;

    /**
     * Used for user config requests; requestLogout builds its own loader.
     */
    private UserLoader userLoader = new UserLoader();

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_settings);

        titleBar = findViewById(R.id.title_bar);
        titleBar.getTitleView().setOnClickListener(view -> onTitleClick(view));

        mineInfoItem = findViewById(R.id.mine_info);

        switchAccountView = findViewById(R.id.tvSwitchAccount);
        logoutTv = findViewById(R.id.logout_tv);

        languageSwitchItem = findViewById(R.id.language_switch);
        quoteColorItem = findViewById(R.id.quote_color);
        skinSettingItem = findViewById(R.id.skin_setting);

        quoteSettingItem = findViewById(R.id.quote_setting);

        notificationSettingsView = findViewById(R.id.notification_settings);
        // The quote setting row stays visible only when the classic quote feature is supported.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CLASSICS_QUOTE)) {
            quoteSettingItem.setVisibility(View.GONE);
        }

        smartSortSwitch = findViewById(R.id.smart_sort_switch);
        smartSortSwitch.setThumbDrawable(ResUtils.getTopDrawable(R.drawable.selector_setting_switch_thumb));
        smartSortSwitch.setTrackDrawable(ResUtils.getTopDrawable(R.drawable.selector_setting_switch_track));
        // The saved state is applied before the listener is attached on the next line, so this
        // initial setChecked does not call applySmartSort.
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener((button, z) -> applySmartSort(button, z));

        updateLanguageItem();

        updateLineColorItem();
        updateQuoteItem();

        // Looked up only after the rows above. updateAccountItems runs after this assignment, so
        // its environment-name update applies on first layout.
        debugInfoItem = findViewById(R.id.debug_info);

        debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        // Shown in debug builds, or when the hidden title-tap toggle has saved key_debug_info_show
        // as true.
        debugInfoItem.setVisibility(Global.isDebugBuildMode() || SharedPrefsUtils.getTools().getBoolean("key_debug_info_show") ? View.VISIBLE : View.GONE);


        updateAccountItems();

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_THEME)) {
            skinSettingItem.setVisibility(View.VISIBLE);
        } else {
            skinSettingItem.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the app language type to a locale tag and then to a display string. Type 1 gives
     * simplified Chinese and 3 gives English; 2 and any unknown value give traditional Chinese.
     * For example, type 3 gives "en_US" and the english string.
     */
    private void updateLanguageItem() {
        int appLangType = Global.getAppLangType();
        String langStr = "zh_HK";
        if (appLangType == 2) {
            langStr = "zh_HK";
        } else if (appLangType == 1) {

            langStr = "zh_CN";
        } else if (appLangType == 3) {
            langStr = "en_US";
        }


        if ("zh_HK".equals(langStr)) {
            languageSwitchItem.setMessage(getString(R.string.traditional_chinese));
            currentLangName = getString(R.string.traditional_chinese);
        } else if ("zh_CN".equals(langStr)) {
            languageSwitchItem.setMessage(getString(R.string.simplified_chinese));
            currentLangName = getString(R.string.simplified_chinese);
        } else if ("en_US".equals(langStr)) {
            languageSwitchItem.setMessage(getString(R.string.english));
            currentLangName = getString(R.string.english);
        } else {
            languageSwitchItem.setMessage(getString(R.string.traditional_chinese));
            currentLangName = getString(R.string.traditional_chinese);
        }

        boolean supportFeaturesOr = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE);
        // The arrow appears under the same feature test that lets showLanguageDialog open, so the
        // row looks tappable only when a dialog can show.
        languageSwitchItem.getRightIcon().setVisibility(supportFeaturesOr ? View.VISIBLE : View.GONE);


    }

    /**
     * Skin mode 2 shows follow-system, 1 shows night, and any other value shows the white skin
     * label.
     */
    private void updateSkinItem() {
        int skinMode = SkinUtil.getSkinMode();
        if (skinMode == 2) {
            skinSettingItem.setMessage(ResUtils.getTopString(R.string.follow_system));
        } else if (skinMode == 1) {
            skinSettingItem.setMessage(ResUtils.getTopString(R.string.night_skin));
        } else {
            skinSettingItem.setMessage(ResUtils.getTopString(R.string.white_skin));
        }
    }

    private void updateQuoteItem() {
        // With no saved value, the default is true unless the app type matches either FUCHANG
        // organization. A FUCHANG app with nothing saved therefore shows the standard label.
        boolean quoteType = SharedPrefsUtils.getTools().getBoolean("key_user_quote_type", Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType());
        if (quoteType) {
            quoteSettingItem.setMessage(ResUtils.getTopString(R.string.quote_traditional));
        } else {
            quoteSettingItem.setMessage(ResUtils.getTopString(R.string.quote_standard));
        }

    }

    /**
     * Builds two parallel lists, labels and language type codes, that share indexes. Traditional
     * Chinese (code 2) always comes first; simplified (1) and English (3) are appended only when
     * their features are supported. With only English supported, labels are [traditional, english]
     * and codes are [2, 3], so tapping position 1 passes 3 to changeLanguage.
     */
    private void showLanguageDialog() {

        if (!SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE)) {
            return;
        }
        ArrayList<CharSequence> charSequences = new ArrayList<>();
        ArrayList<Integer> categroyList = new ArrayList<>();
        charSequences.add(getString(R.string.traditional_chinese));
        categroyList.add(2);
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        if (featureStrategy.isSupportFeature(Feature.SETTING_LANG_SIMPLE)) {
            charSequences.add(getString(R.string.simplified_chinese));
            categroyList.add(1);
        }
        if (featureStrategy.isSupportFeature(Feature.SETTING_LANG_EN)) {
            charSequences.add(getString(R.string.english));
            categroyList.add(3);
        }
        CharSequence[] items = charSequences.toArray(new CharSequence[0]);


        OptionAdapter optionAdapter = new OptionAdapter(items, i -> onLanguageSelected(categroyList, i));


        // Kept in a field so onLanguageSelected can dismiss it.
        languageDialog = Tip.showAdapterDialogDefault(this, "", optionAdapter, 1, Gravity.CENTER, true);

    }

    /**
     * Turns the tapped position into a language code through the parallel list. For a logged-in
     * user the change request is asynchronous, so the dialog closes before the reply arrives.
     */
    private void onLanguageSelected(ArrayList<Integer> categroyList, int i) {
        changeLanguage(categroyList.get(i));
        languageDialog.dismiss();
    }

    /**
     * A stored value of 1 selects the red-rise icon and text; any other value selects green-rise.
     */
    private void updateLineColorItem() {
        int colorResID;
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            colorResID = R.drawable.ic_red_green;
            quoteColorItem.setMessage(getString(R.string.red_rise_and_fall_green));
        } else {
            colorResID = R.drawable.ic_green_red;
            quoteColorItem.setMessage(getString(R.string.green_rise_and_fall_red));
        }

        Drawable drawable = getDrawable(colorResID);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so a size of 16x20 dp
            // converted to pixels is set first.
            drawable.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
        }

        quoteColorItem.getMessageTv().setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * Package-level entry point so LineColorObserver can redraw the private line color row.
     */
    static void refreshLineColor(SettingsActivity activity) {
        activity.updateLineColorItem();
    }

    private void showLineColorDialog() {
        // The row's current text is passed as the preselected option, and the two labels are
        // offered with green-rise first.
        Tip.showQuoteColorDialog(this, new CharSequence[]{getString(R.string.green_rise_and_fall_red), getString(R.string.red_rise_and_fall_green)}, quoteColorItem.getMessageTv().getText(), true, Gravity.CENTER, 0, (dialog, view, lineColor, sequence) -> onLineColorSelected(dialog, view, lineColor, sequence));
    }

    /**
     * Picking the current value does nothing. A guest's choice is applied locally and broadcast
     * immediately. A logged-in choice is sent to the server, tied to the activity lifecycle and
     * shown with a loading indicator. LineColorObserver applies it only on success, so a failed
     * request leaves the local value unchanged.
     */
    private void onLineColorSelected(MaterialDialog dialog, View view, int lineColor, CharSequence sequence) {
        if (lineColor == SingleManager.getUserInfo().getLineColorHk()) {
            return;
        }

        if (!SingleManager.getUserInfo().isLogin()) {
            SingleManager.getUserInfo().setLineColorHk(lineColor);
            updateLineColorItem();

            SingleManager.getRxBus().post(new LineColorChangeEvent(SingleManager.getUserInfo().getLineColorHk()));
            return;
        }
        UserConfigRequest userConfigRequest = new UserConfigRequest();
        userConfigRequest.setLineColorHk(lineColor);
        userLoader.modifyUserConfig(userConfigRequest).compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new LineColorObserver(this, lineColor));
    }

    private void clearCache() {
        // Deletion runs on the pool's single worker, off the UI thread. It covers the Glide cache,
        // upgrade and download directories, the settle folder under the app directory, the camera
        // cache and the web config root.
        SingleManager.getThreadPool().executeInSingle(new Runnable() {
            @Override
            public void run() {
                ImageLoader.clearGlideCache(SettingsActivity.this);
                FileUtils.clearDirectory(UpgradeDownloader.getUpdateDirectoryPath());
                FileUtils.clearDirectory(Global.DOWNLOAD_DIR);
                String settleFile = Global.APP_DIR + "settle/";
                FileUtils.clearDirectory(settleFile);

                FileUtils.clearDirectory(Global.NATIVE_CAMERA_CACHE);
                FileUtils.clearDirectory(WebConfig.PATH_ROOT);
                Tip.showToastById(R.string.clear_cache_success);
            }
        });

    }

    /**
     * Returns early when the language is already current. Code 1 maps to zh_CN and 2 to zh_HK; any
     * other code maps to en_US.
     */
    private void changeLanguage(int lang) {



        if (lang == Global.getAppLangType()) {
            return;
        }

        String newLang;
        if (lang == 1) {
            newLang = "zh_CN";
        } else if (lang == 2) {
            newLang = "zh_HK";
        } else {
            newLang = "en_US";
        }

        final String finalNewLang = newLang;

        // Logged in: the server is asked first, and local state changes only on a successful
        // reply. Guest: the change is saved locally, the screen finishes, and then the event is
        // posted.
        if (SingleManager.getUserInfo().isLogin()) {
            UserConfigRequest userConfigRequest = new UserConfigRequest();
            userConfigRequest.setLanguageHk(lang);
            userLoader.modifyUserConfig(userConfigRequest).compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse.isSuccess()) {

                                // On success the language is set on the cache cleaner, the user
                                // info and the saved preference. The change event is then posted
                                // and the screen closes.
                                CacheCleaner.getInstance().setLanguage(finalNewLang);
                                SingleManager.getUserInfo().setLanguageHk(lang);

                                LocalLanguageManage.saveSelectLanguage(SettingsActivity.this, lang);
                                SingleManager.getRxBus().post(new LanguageChangeEvent(lang));
                                SettingsActivity.this.finish();

                            } else {
                                Tip.showShortToast(baseResponse.getMsg());
                            }
                        }
                    });



        } else {

            CacheCleaner.getInstance().setLanguage(newLang);
            SingleManager.getUserInfo().setLanguageHk(lang);

            LocalLanguageManage.saveSelectLanguage(SettingsActivity.this, lang);
            finish();


            SingleManager.getRxBus().post(new LanguageChangeEvent(lang));
        }

    }

    /**
     * Routes taps by view id. Both message_settings and notification_settings open push monitor
     * settings directly when logged in. Otherwise they open login for a result and continue only
     * when it returns RESULT_OK and the user is now logged in.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.mine_info) {

            if (SingleManager.getUserInfo().isLogin()) {
                UserInfoActivity.start(this);
            } else {
                LoginActivity.start(this);
            }

        } else if (view.getId() == R.id.language_switch) {

            showLanguageDialog();

        } else if (view.getId() == R.id.quote_color) {

            showLineColorDialog();

        } else if (view.getId() == R.id.skin_setting) {


            SkinSettingActivity.start(this);
        } else if (view.getId() == R.id.quote_setting) {

            QuoteSettingActivity.start(this);
        } else if (view.getId() == R.id.message_settings) {

            if (SingleManager.getUserInfo().isLogin()) {
                startActivity(new Intent(this, MonitorPushSettingActivity.class));
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), new OnActivityResultListener() {

                    @Override
                    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                            startActivity(new Intent(SettingsActivity.this, MonitorPushSettingActivity.class));
                        }
                    }
                });
            }

        } else if (view.getId() == R.id.clear_cache) {

            showClearCacheDialog();

        } else if (view.getId() == R.id.notification_settings) {


            if (SingleManager.getUserInfo().isLogin()) {
                startActivity(new Intent(this, MonitorPushSettingActivity.class));
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), new OnActivityResultListener() {

                    @Override
                    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                            startActivity(new Intent(SettingsActivity.this, MonitorPushSettingActivity.class));
                        }
                    }
                });
            }

        } else if (view.getId() == R.id.debug_info) {
            startActivity(new Intent(this, DebugActivity.class));
        } else if (view.getId() == R.id.tvSwitchAccount) {
            // This screen closes only when account switching returns RESULT_OK.
            SwitchAccountActivity.startForResult(this, (activity, requestCode, resultCode, data) -> onSwitchAccountResult(activity, requestCode, resultCode, data));
        } else if (view.getId() == R.id.logout_tv) {
            // Confirming logs out; passing null leaves cancel with no action.
            Tip.showConfirmDialog(this, "", getString(R.string.exit),
                    getString(R.string.confirm), () -> logoutAndClear(), getString(R.string.cancel), null, true);
        }
    }

    private void onSwitchAccountResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void onClearCacheConfirmed() {
        clearCache();
    }

    private void showClearCacheDialog() {
        Tip.showMessageConfirmDialog(this, getString(R.string.clear_cache_confirm), getString(R.string.ok), () -> onClearCacheConfirmed(), getString(R.string.cancel), null);
    }

    private void logoutAndClear() {
        // requestLogout is asynchronous. guestLoginIfNeeded runs in its callbacks, after local
        // user info is cleared.
        requestLogout();
    }

    /**
     * Both onError and onNext clear user info, run guest login if needed and refresh the account
     * rows. onNext does not check isSuccess, so any reply, failed or not, logs out locally.
     */
    private void requestLogout() {
        UserLoader userLoader = new UserLoader();

        userLoader.logout()
                .compose(new WithLoading<>(this, getString(R.string.logouting)))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        SingleManager.getUserInfo().clearUserInfo();
                        UserUtil.guestLoginIfNeeded();
                        refreshLoginState(SettingsActivity.this);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        SingleManager.getUserInfo().clearUserInfo();
                        UserUtil.guestLoginIfNeeded();
                        refreshLoginState(SettingsActivity.this);
                    }
                });
    }


    /**
     * Package-level wrapper that lets callers refresh the private account rows.
     */
    static void refreshLoginState(SettingsActivity activity) {
        activity.updateAccountItems();
    }

    /**
     * Logged in: the switch-account entry shows unless the hide feature is on, logout shows, and
     * the profile row shows with an empty message. Guest: both account actions are hidden, and the
     * profile row shows the not-logged-in text in the primary color. The environment name is
     * refreshed only when the debug row has been looked up.
     */
    private void updateAccountItems() {
        if (SingleManager.getUserInfo().isLogin()) {
            switchAccountView.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_HIDE_SWITCH_ACCOUNT) ? View.GONE : View.VISIBLE);
            logoutTv.setVisibility(View.VISIBLE);
            mineInfoItem.setMessage("");

            mineInfoItem.setVisibility(View.VISIBLE);
        } else {
            switchAccountView.setVisibility(View.GONE);

            logoutTv.setVisibility(View.GONE);

            mineInfoItem.setMessageTextColor(ResUtils.getTopColor(R.color.textColorPrimary));
            mineInfoItem.setMessage(getString(R.string.not_login));
        }

        if (debugInfoItem != null) {
            debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        }
    }

    /**
     * Non-static inner class so it can read currentLangName for highlighting. The current language
     * gets the primary color and the others the default dark color. Taps forward the row position
     * to the listener, and the last row hides its divider; with 3 items, position 2 has no
     * divider.
     */
    class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        private OptionClickListener itemClickListener;
        private CharSequence[] items;


        public OptionAdapter(CharSequence[] items, OptionClickListener itemClickListener) {
            this.items = items;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {

            // Relies on currentLangName, which updateLanguageItem sets in initViews before the
            // dialog can be opened.
            if (SettingsActivity.this.currentLangName.equals(items[position].toString())) {
                holder.titleTv.setTextColor(ResUtils.getTopColor(R.color.textColorPrimary));
            } else {
                holder.titleTv.setTextColor(ResUtils.getTopColor(R.color.dark_default_text_color));
            }
            holder.titleTv.setText(items[position]);

            // The position is captured at bind time and passed to the listener unchanged.
            holder.titleTv.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });

            if (position == items.length - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated against the parent for layout params but not attached, because RecyclerView
            // adds the view itself.
            View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.language_item, parent, false);
            return new OptionViewHolder(view);
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {

            private TextView titleTv;
            private View dividerView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleTv = itemView.findViewById(R.id.text_tv);
                this.dividerView = itemView.findViewById(R.id.divider_view);
            }
        }
    }


    /**
     * Receives the tapped row's position in the adapter's items array.
     */
    public interface OptionClickListener {

        void onItemClick(int pos);
    }


    @Override
    protected void onSkinChanged(boolean isDay) {
        super.onSkinChanged(isDay);

        // Re-applies the account rows after a skin change, so the guest message color is read
        // again from the current skin.
        updateAccountItems();
    }

    /**
     * Refreshes the account, skin and quote rows each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAccountItems();
        updateSkinItem();
        updateQuoteItem();
    }

    /*
     * title 的点击事件处理
     * */
    private void onTitleClick(View view) {

        // In debug builds the debug row is already shown by initViews, so taps are not counted.
        if (Global.isDebugBuildMode()) {
            return;
        }

        clickCount++;

        // Removing and re-posting restarts the 2-second window on every tap. Ten taps, each within
        // 2 seconds of the previous one, reach the toggle; any 2-second pause resets the count to
        // 0.
        SingleManager.getHandlerTools().removeCallbacksFromUi(resetClickCountTask);
        SingleManager.getHandlerTools().postDelayToUi(resetClickCountTask, 2000);
        //启动debug开关
        if (clickCount == 10) {
            //当调试信息item为显示状态时，点击title则隐藏
            debugInfoItem.setVisibility(debugInfoItem
                    .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Only the tenth tap of a streak toggles the row; later taps in the same streak do
            // nothing. The new visibility is saved so initViews restores it next time.
            SharedPrefsUtils.getTools().saveBoolean("key_debug_info_show", debugInfoItem.getVisibility() == View.VISIBLE);
        }

    }

    private void resetClickCount() {
        clickCount = 0;
    }


    /**
     * Static because it only writes the switch state to the shared stock manager; the button
     * argument is not read.
     */
    private static void applySmartSort(CompoundButton button, boolean isChecked) {



        SingleManager.getOptStockManager().setSmartSort(isChecked);
    }
}
