/*
 * Hosts the app's bottom tab bar, whose six radio buttons map to page indexes 0 to 5 (optional,
 * market, info, trade, mine, fund), with each page shown as a fragment in R.id.content that is
 * looked up by a tag or created on demand. A tab click goes through onTabChecked, which maps the
 * checked id to an index and may open login or trade-password verification; updateTabPageContent
 * then hides the other fragments, shows or adds the target one and sets or clears FLAG_SECURE.
 * selectTab lets other code switch pages with a jump tag without running that listener. onCreate
 * discards saved fragments and restores only the page index. It then handles launch intents
 * (schemes, push payloads, forced logout), subscribes to bus events for language change, log
 * upload and user change, and starts the startup loads. A user change event rebuilds the trade
 * fragment when its type no longer fits the login and account state.
 */
package com.fentalor.stock.enter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import storage.UpdateCallback;
import storage.UpgradeDownloader;
import storage.UpdateManager;
import storage.OrderActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.optional.OptContainerFragment;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.view.stockdetail.StockDetailHelper;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.BackgroundTask;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.LifecycleHelper;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import scheme.SchemeHandler;

import app.message.MessageCenter;

import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import feature.FeatureChecker;

import coupon.CouponCodeEncoder;
import coupon.UserAvatar;

import jump.AppJumpHelper;

import com.trello.rxlifecycle4.android.ActivityEvent;

import broker.BrokerNameResolver;

public class MainActivity extends BaseActivity implements INetStateable {

    /**
     * Static count of live MainActivity objects, shared by every instance; onCreate increments it
     * and onDestroy decrements it, never below zero.
     */
    private static int instanceCount = 0;

    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Set when a LanguageChangeEvent arrives, just before recreate(). It is static so it survives
     * the recreation, and the user change handler reads it to force a rebuild of an
     * AssetContainerFragment; only that handler's rebuild branch clears it.
     */
    private static boolean languageChanged = false;


    /**
     * Index of the page on screen, 0 to 5. Any other value falls through to the market page in
     * getFragmentTag, createFragment and checkTabRadio. It is saved under "currPageIndex" and
     * restored in onCreate.
     */
    private int currentPageIndex;
    private RadioGroup bottomTab;
    private RadioButton optionalRadio;
    private RadioButton marketRadio;
    private RadioButton infoRadio;
    private RadioButton mineRadio;
    private RadioButton fundRadio;
    private RadioButton tradeRadio;
    /**
     * Last fragment shown by updateTabPageContent; it stays null until a page has been shown, and
     * onCreate tests it.
     */
    private Fragment currentFragment;
    private BackgroundTask backgroundTask;
    /**
     * Time in milliseconds of the back press that showed the exit toast. Because it starts at 0,
     * the first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept in a field so selectTab can detach this exact listener and then attach it again.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckedListener = (group, checkedId) -> onTabChecked(group, checkedId);



    /**
     * True only when all four checks hold: the user is logged in, the account is opened, no trade
     * password is set, and SETTING_PASSWORD_ID_VERIFICATION is supported. onTabChecked uses it to
     * block the trade tab.
     */
    private boolean needTradePwdVerify() {
        UserInfo info = SingleManager.getUserInfo();
        boolean isSupportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        return info.isLogin()
                && info.isOpenedAccount()
                && !info.isTradePassword()
                && isSupportFeature;
    }

    /**
     * Sets the trade tab label: tab_account when a fund account is bound; otherwise open_account
     * if ACCOUNT_OPEN_ICON is supported, else tab_account. Both branches use the same 20dp icon.
     * Called from refreshTabIcons and from the user change handler.
     */
    private void updateTradeTab(UserInfo info) {
        if (info.isHasBindFundAccount()) {
            tradeRadio.setText(R.string.tab_account);
            ResUtils.setTopDrawableSized(this, tradeRadio, R.drawable.selector_tab_trade_account, UIUtil.dip2px(20), UIUtil.dip2px(20));
        } else {
            final boolean showOpenAccount = FeatureChecker.isSupported(Feature.ACCOUNT_OPEN_ICON);
            tradeRadio.setText(showOpenAccount ? R.string.open_account : R.string.tab_account);
            ResUtils.setTopDrawableSized(this, tradeRadio, R.drawable.selector_tab_trade_account, UIUtil.dip2px(20), UIUtil.dip2px(20));
        }
    }

    private void startLogin() {
        LoginActivity.start(this);
    }

    /**
     * Checks three sources in order, and the first match ends handling: a data URI with a
     * supported scheme, then the push payload extra, then the forced-logout extra.
     */
    private void handleIntentMore(Intent intent) {
        YXLog.i(TAG, "handleIntentMore");
        if (intent == null) {
            YXLog.i(TAG, "handleIntentMore intent null");
            return;
        }
        Uri schemeUri = intent.getData();
        // Returning here means push extras carried on the same intent are ignored.
        if (schemeUri != null && SchemeHandler.isSupportedScheme(schemeUri.getScheme())) {
            YXLog.i(TAG, "handleIntentScheme:" + schemeUri.toString());
            SchemeHandler.openScheme(this, schemeUri);
            return;
        }
        // The push payload is JSON parsed into a MessageStrategy. Its goto URL becomes an intent
        // through AppJumpHelper, which is routed through SchemeHandler when its data has a
        // supported scheme and otherwise started as an activity. Handling returns afterwards, so a
        // logout extra on the same intent is not read.
        if (intent.hasExtra("usmart_push_param")) {
            String str_msg_strategy = intent.getStringExtra("usmart_push_param");
            intent.getStringExtra("usmart_push_id");
            YXLog.i(TAG, "usmart push msg:" + str_msg_strategy);
            // An empty or missing payload is dropped without parsing.
            if (TextUtils.isEmpty(str_msg_strategy)) return;
            try {
                MessageStrategy messageStrategy = SingleManager.getGson().fromJson(str_msg_strategy, MessageStrategy.class);
                if (messageStrategy == null) return;
                Intent gotoIntent = AppJumpHelper.createIntent(this, messageStrategy.getGotoNativeUrl());
                if (gotoIntent == null) return;
                Uri schemeUriMore = gotoIntent.getData();
                if (schemeUriMore != null && SchemeHandler.isSupportedScheme(schemeUriMore.getScheme())) {
                    YXLog.i(TAG, "gotoIntentScheme:" + schemeUriMore.toString());
                    SchemeHandler.openScheme(this, schemeUriMore);
                } else {
                    startActivity(gotoIntent);
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
            return;
        }

        // A forced-logout push shows a confirm dialog with an empty title and the extra's text as
        // the message; confirming opens login.
        if (intent.hasExtra("push_login_out")) {
            String msg = intent.getStringExtra("push_login_out");
            Tip.showConfirmDialog(this,
                    "",
                    msg,
                    ResUtils.getTopString(R.string.confirm),
                    this::startLogin, null, null, false);
        }
    }

    /**
     * Maps a page index to the tag used with findFragmentByTag. Index 1 and any unknown index give
     * "market", so for example 7 reuses the market fragment. It must stay aligned with
     * createFragment and checkTabRadio.
     */
    private String getFragmentTag(int index) {
        switch (index) {
            case 0:
                return "price";
            case 2:
                return "info";
            case 3:
                return "trade";
            case 4:
                return "me";
            case 5:
                return "fund";
        }
        return "market";
    }


    /**
     * Fetches the currency enum and, on success, serializes the response data back to JSON and
     * stores it under key_currency_enum. On failure the previously stored value is kept.
     */
    private void loadCurrencyEnum() {
        TradeLoader.get().getCurrencyEnum().subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    String json = SingleManager.getGson().toJson(response.getData());
                    SharedPrefsUtils.getTools().saveString("key_currency_enum", json);
                }
            }
        });
    }

    private void startTradePwdIdentify() {
        TradePwdIdentifyActivity.launch(this, true);
    }

    /**
     * Builds a new fragment for an index. For trade (3) it picks AssetContainerFragment when
     * needsTradeLogin is true, else FundPwdLoginFragment when shouldPromptFundAccountBind is true,
     * else FundOpenAccountFragment. The user change handler compares the existing trade fragment
     * against these same checks. Unknown indexes give the market page.
     */
    private Fragment createFragment(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return OptContainerFragment.createInstance();
            case 2:
                return new NewsInformationFragment();
            case 5:
                return new FundFragment();
            case 3:
                if (UserUtil.needsTradeLogin()) {
                    return new AssetContainerFragment();
                } else {
                    if (UserUtil.shouldPromptFundAccountBind()) {
                        return new FundPwdLoginFragment();
                    }
                    return new FundOpenAccountFragment();
                }
            case 4:
                return new MineFragment();
        }
        return new MarketContainerFragment();
    }

    /**
     * Must run before any tab method, because those methods use the radio fields set here. The
     * fund tab is visible only with TRADE_FUND, while the info tab is hidden when NEWS_CONTROL is
     * supported.
     */
    private void initView() {

        if (Build.VERSION.SDK_INT < 23) {
            UIUtil.setStatusBarColor(this, Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        bottomTab = findViewById(R.id.bottom_tab_radio_group);
        optionalRadio = findViewById(R.id.radio_optional);
        marketRadio = findViewById(R.id.radio_market);
        infoRadio = findViewById(R.id.radio_info);
        fundRadio = findViewById(R.id.radio_fund);
        tradeRadio = findViewById(R.id.radio_trade);
        mineRadio = findViewById(R.id.radio_mine);
        bottomTab.setOnCheckedChangeListener(tabCheckedListener);
        fundRadio.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.TRADE_FUND) ? View.VISIBLE : View.GONE);
        infoRadio.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_CONTROL) ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-applies every tab icon at 20dp. It runs from onResume and onSkinChanged so the drawables
     * follow the current skin. The trade tab goes through updateTradeTab because its label depends
     * on the user.
     */
    private void refreshTabIcons() {
        ResUtils.setTopDrawableSized(this, optionalRadio, R.drawable.selector_tab_optional, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResUtils.setTopDrawableSized(this, marketRadio, R.drawable.selector_tab_market, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResUtils.setTopDrawableSized(this, infoRadio, R.drawable.selector_tab_king, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResUtils.setTopDrawableSized(this, mineRadio, R.drawable.selector_tab_mine, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResUtils.setTopDrawableSized(this, fundRadio, R.drawable.selector_tab_fund, UIUtil.dip2px(20), UIUtil.dip2px(20));
        UserInfo userInfo = SingleManager.getUserInfo();
        updateTradeTab(userInfo);
    }

    /**
     * Loads cached broker names first, then sends the cached version to the server. A successful
     * response that carries data replaces both the version and the list. bindToLifecycle disposes
     * the subscription with the activity's lifecycle.
     */
    private void loadBrokerList() {
        BrokerNameResolver.getInstance().loadCache();
        int version = BrokerNameResolver.getInstance().getVersion();
        new NewsHttpLoader().getBrokerList(version).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess() && response.getData() != null) {
                    BrokerNameResolver.getInstance().setVersion(((BrokerReleaseListResponse) response.getData()).getVersion());
                    BrokerNameResolver.getInstance().setBrokerList(((BrokerReleaseListResponse) response.getData()).getBrokerList());
                }
            }
        });
    }

    /**
     * Being static, the method reference that onCreate posts with a delay captures no activity
     * instance.
     */
    private static void uploadLog() {
        LogUploadService.startUpload(1);
    }

    /**
     * Checks the radio for an index only when it is not already checked. The default branch
     * selects market, just as getFragmentTag does for unknown indexes. selectTab detaches the
     * listener around this call so that the call only moves the selection.
     */
    private void checkTabRadio(int pageIndex) {
        switch (pageIndex) {
            case 0:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_optional) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_optional);
                }
                break;
            case 1:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_market) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_market);
                }
                break;
            case 2:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_info) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_info);
                }
                break;
            case 3:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_trade) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_trade);
                }
                break;
            case 4:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_mine) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_mine);
                }
                break;
            case 5:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_fund) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_fund);
                }
                break;
            default:
                if (bottomTab.getCheckedRadioButtonId() != R.id.radio_market) {
                    UIUtil.checkRadio(bottomTab, R.id.radio_market);
                }
        }
    }

    /**
     * Shows the warning at most once. The flag is saved before the dialog appears, so dismissing
     * it still counts. On a device that is not rooted nothing is saved, and the check runs again
     * on each onCreate.
     */
    private void showRootTipIfNeeded() {
        if (SettingsPrefs.getSettingsPrefs().getBoolean("key_app_root_tips")) {
            return;
        }
        if (AppUtils.checkRootDevice()) {
            SettingsPrefs.getSettingsPrefs().saveBoolean("key_app_root_tips", true);
            String title = getString(R.string.common_root_warning_title);
            String message = getString(R.string.common_root_warning_msg);
            String enter = getString(R.string.i_know);
            Tip.showConfirmDialog(this, title, message, enter, null, null, null, true);
        }
    }

    /**
     * One BackgroundTask per activity, kept in a field so onDestroy can stop it.
     */
    private void startBackgroundTask() {
        this.backgroundTask = new BackgroundTask(this);
        backgroundTask.start();
    }

    /**
     * The guards drop ids that are not in the group, ids that are not positive, and buttons that
     * are not checked, so only the button that became checked switches the page.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (bottomTab.findViewById(checkedId) == null) {
            YXLog.i(TAG, "mBottomTab checkedId null");
            return;
        }
        if (checkedId <= 0) {
            YXLog.i(TAG, "checkedId " + checkedId + " not checked!!");
            return;
        }
        RadioButton radioButton = bottomTab.findViewById(checkedId);
        if (!radioButton.isChecked()) {
            YXLog.i(TAG, "mBottomTab checkedId " + checkedId);
            return;
        }

        // Read once here; the trade branch and the mine check below both use this snapshot.
        UserInfo userInfo = SingleManager.getUserInfo();
        int pageIndex = 0;
        if (checkedId == R.id.radio_optional) {
            pageIndex = 0;
        } else if (checkedId == R.id.radio_market) {
            pageIndex = 1;
            marketRadio.setTag(true);
        } else if (checkedId == R.id.radio_info) {
            pageIndex = 2;
            infoRadio.setTag(true);
        } else if (checkedId == R.id.radio_trade) {
            pageIndex = 3;
            // A logged-in user without a bound fund account gets a user info refresh when opening
            // trade.
            if (userInfo.isLogin() && !userInfo.isHasBindFundAccount()) {
                UserUtil.refreshUserInfo();
            }
        } else if (checkedId == R.id.radio_mine) {
            pageIndex = 4;
        } else if (checkedId == R.id.radio_fund) {
            pageIndex = 5;
        }
        // On the mine tab, a user who is not logged in is sent to login when CouponCodeEncoder is
        // enabled. The page still switches to mine underneath.
        if (pageIndex == 4) {
            if (!userInfo.isLogin() && CouponCodeEncoder.INSTANCE.isEnabled()) {
                startLogin();
            }
        }

        // The trade tab asks for the trade password first and keeps the previous tab selected
        if (pageIndex == 3) {
            if (needTradePwdVerify()) {
                UserUtil.showNoTradePwdDialog(MainActivity.this, () -> startTradePwdIdentify());
                // currentPageIndex still holds the previous page here, so this re-checks the old
                // tab. For example, on market (1), tapping trade shows the dialog and page 1 stays
                // on screen.
                checkTabRadio(currentPageIndex);
                return;
            }
        }
        updateTabPageContent(pageIndex, "");
    }


    /**
     * Sets currentPageIndex first, then hides every fragment the manager holds. When jumpTag is
     * non-empty and the target is page 0, the existing OptContainerFragment is removed rather than
     * hidden, so the tag lookup below misses and a fresh one is created with the jump tag. Commits
     * allow state loss, so the method also runs after state has been saved.
     */
    private void updateTabPageContent(int pageIndex, String jumpTag) {
        currentPageIndex = pageIndex;
        YXLog.i(TAG, "updateTabPageContent " + currentPageIndex);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OptContainerFragment && pageIndex == 0 && !TextUtils.isEmpty(jumpTag)) {
                transaction.remove(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // With a jump tag, the hide or remove step is committed right away, so the lookup below
        // already sees the removal.
        if (!TextUtils.isEmpty(jumpTag)) {
            transaction.commitNowAllowingStateLoss();
            transaction = getSupportFragmentManager().beginTransaction();
        }

        String tag = getFragmentTag(pageIndex);
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment is created and receives the jump tag, which may be empty, under
        // "jump_tag". An existing BaseFragment is shown and handed the tag through jumpTag.
        if (oldFragment == null) {
            oldFragment = createFragment(currentPageIndex);
            Bundle bundle = new Bundle();
            bundle.putString("jump_tag", jumpTag);
            oldFragment.setArguments(bundle);
            transaction.add(R.id.content, oldFragment, tag);
        } else {
            transaction.show(oldFragment);
            if (oldFragment instanceof BaseFragment) {
                ((BaseFragment) oldFragment).jumpTag(jumpTag);
            }
        }
        currentFragment = oldFragment;
        transaction.commitNowAllowingStateLoss();

        // Asset and fund pages block screenshots when the feature is on
        boolean isSecurePage = currentFragment instanceof AssetContainerFragment
                || currentFragment instanceof FundFragment;

        // FLAG_SECURE is set only for the asset or fund page while SETTING_SCREENSHOT_SECURITY is
        // enabled, and it is cleared otherwise, so moving to another tab lifts it.
        if (isSecurePage && FeatureChecker.isEnabled(Feature.SETTING_SCREENSHOT_SECURITY)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * Exits the app when back is pressed twice within two seconds.
     */
    public void exitOnDoubleBack() {
        // lastBackPressTime changes only in the toast branch. Example: a press at t=10000 shows
        // the toast; a press at 11500 exits; a press at 12500 would instead show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Tip.showShortToastById(R.string.press_again_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Every other live activity is finished before this one, so the whole app closes.
            List<Activity> activities = BaseApplication.get().getLiveActivityList();
            if (Check.isNotEmpty(activities)) {
                for (Activity a : activities) {
                    if (a == this) {
                        continue;
                    }
                    a.finish();
                }
            }
            finish();
        }
    }

    /**
     * For callers that switch pages in code. Because the listener is detached while the radio is
     * checked, onTabChecked's login and trade-password checks are skipped, and the page is updated
     * directly with more as the jump tag. Message polling is then restarted.
     */
    public void selectTab(int tabId, String more) {
        bottomTab.setOnCheckedChangeListener(null);
        checkTabRadio(tabId);
        bottomTab.setOnCheckedChangeListener(tabCheckedListener);
        updateTabPageContent(tabId, more);
        MessageCenter.getInstance().startPolling();
    }


    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /**
     * Resets the page to 0; the token refresh runs only on a fresh start, not when state is being
     * restored.
     */
    public void initState(Bundle savedInstanceState) {
        YXLog.i(TAG, "init");
        currentPageIndex = 0;
        if (savedInstanceState == null) {
            refreshToken();
        }
    }

    /**
     * The check uses integer division of the remaining milliseconds by 86400000 (one day).
     * Example: 6.9 days left gives 6, which is below 7, so a refresh runs; an expired token gives
     * a negative value and also refreshes; 7.5 days gives 7, which only refreshes user info.
     * tradeLogoutIfOpened runs on each emitted value, whatever it is. Failures are logged.
     */
    private void refreshToken() {
        try {
            UserInfo userInfo = SingleManager.getUserInfo();
            final long tokenExpiration = userInfo.getExpiration();
            // Refresh the token when it expires within 7 days
            if ((tokenExpiration - System.currentTimeMillis()) / 86400000L < 7L) {
                UserUtil.refreshTokenIfLoggedIn().subscribe(new NextObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        UserUtil.tradeLogoutIfOpened();
                    }
                });
            } else {
                UserUtil.refreshUserInfo();
                UserUtil.tradeLogoutIfOpened();
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "on MainActivity refreshToken error");
        }
    }

    @Override
    public void onBackPressed() {
        exitOnDoubleBack();
    }


    @Override
    protected boolean showUSmart() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragments are dropped; the tabs are rebuilt on demand
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        // super receives an empty Bundle instead of the saved one, so no fragment or view state is
        // restored from it.
        super.onCreate(savedInstanceState == null ? null : new Bundle());
        instanceCount++;
        initState(savedInstanceState);
        initView();
        // On restore only the page index is read. The launch intent is handled only on a fresh
        // creation, so a recreation does not replay a push or scheme.
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("currPageIndex", 0);
        } else {
            handleIntentMore(getIntent());
        }

        // Selects the tab for currentPageIndex when no page has been shown yet; initView has
        // already attached tabCheckedListener to the group.
        if (currentFragment == null) {
            checkTabRadio(currentPageIndex);
        }

        // The flag is set before recreate so the user change handler can force a trade fragment
        // rebuild afterwards.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, LanguageChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<LanguageChangeEvent>() {
                    @Override
                    public void onNext(LanguageChangeEvent languageChangeEvent) {
                        languageChanged = true;
                        recreate();
                    }
                });
        // An UploadLogEvent starts the log upload straight away, with the same argument that
        // uploadLog uses.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UploadLogEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new NextObserver<UploadLogEvent>() {
                    @Override
                    public void onNext(UploadLogEvent uploadLogEvent) {
                        LogUploadService.startUpload(1);
                    }
                });
        // On login, the trade unlock time is cleared and the foreground time recorded. While
        // logged in, CouponCodeEncoder gets the new avatar and nickname and is reset when its uid
        // differs from the current one. The trade label is refreshed, and a logged-out user
        // fetches a quote token.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                        try {
                            if (userChangeEvent.isLoginEvent()) {
                                SecureManager.INSTANCE.clearTradeUnlockTime();
                                SecureManager.INSTANCE.recordForegroundTime();
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            Fragment tradeFragment = fm.findFragmentByTag(getFragmentTag(3));
                            UserInfo userInfo = userChangeEvent.getUserInfo();
                            if (SingleManager.getUserInfo().isLogin()) {
                                CouponCodeEncoder services = CouponCodeEncoder.INSTANCE;
                                services.setUser(new UserAvatar(userInfo.getAvatar(), userInfo.getNickname()));
                                if (services.getUid() != SingleManager.getUserInfo().getUuid()) {
                                    services.reset(false);
                                }
                            }
                            updateTradeTab(userInfo);
                            if (!userInfo.isLogin()) {
                                UserUtil.fetchBmpQuoteToken();
                            }
                            boolean needTradeLoginPage = tradeFragment instanceof AssetContainerFragment;
                            boolean needAccountPage = tradeFragment instanceof FundOpenAccountFragment;
                            boolean needFundTradePage = tradeFragment instanceof FundPwdLoginFragment;
                            // The trade fragment is kept when it already fits the state. While
                            // logged in that means FundOpenAccountFragment with no bound account,
                            // FundPwdLoginFragment when a bind prompt is due, or
                            // AssetContainerFragment when trade login is needed and the language
                            // has not changed. While logged out, only FundOpenAccountFragment is
                            // kept. Example: a logout while AssetContainerFragment is held removes
                            // it.
                            boolean shouldDispatch = false;
                            // The trade fragment is rebuilt unless it already fits the user state
                            if (userInfo.isLogin()) {
                                if (!userInfo.isHasBindFundAccount()
                                        && needAccountPage) {
                                    shouldDispatch = false;
                                } else if (UserUtil.shouldPromptFundAccountBind()
                                        && needFundTradePage) {
                                    shouldDispatch = false;
                                } else if (!languageChanged && UserUtil.needsTradeLogin() && needTradeLoginPage) {
                                    shouldDispatch = false;
                                } else {
                                    shouldDispatch = true;
                                    languageChanged = false;
                                }
                            } else {
                                shouldDispatch = !needAccountPage;
                            }
                            // The removal commits at once. The page is rebuilt immediately only
                            // when trade is on screen; otherwise the tag lookup misses and
                            // createFragment runs the next time trade is selected.
                            if (tradeFragment != null && shouldDispatch) {
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.remove(tradeFragment);
                                transaction.commitNowAllowingStateLoss();
                                if (currentPageIndex == 3) {
                                    updateTabPageContent(currentPageIndex, "");
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure in the handler is logged, so a single bad event does not
                            // stop later ones.
                            YXLog.e(MainActivity.this.TAG, e);
                        }
                    }
                });
        // An illegal token with no logged-in user goes straight to login.
        if (BaseApplication.get().isTokenIllegal() && !SingleManager.getUserInfo().isLogin()) {
            startLogin();
        }
        loadBrokerList();
        // The log upload is posted on the tab view to run 8000 ms later.
        bottomTab.postDelayed(MainActivity::uploadLog, 8000);
        showRootTipIfNeeded();
        OrderActivity.setEnabled(false);
        // Starts the update check with a callback and a downloader bound to this activity;
        // onNetStateChanged keeps UpdateManager's network flag current.
        UpdateManager.getInstance().checkUpdate(new UpdateCallback(this), new UpgradeDownloader(this)).start();
        loadCurrencyEnum();
        startBackgroundTask();
    }



    @Override
    protected void onDestroy() {
        LifecycleHelper.release();
        super.onDestroy();
        // The guard keeps the static count from going negative.
        if (instanceCount > 0) {
            instanceCount--;
        }
        // backgroundTask is null only if destruction came before startBackgroundTask ran.
        if (backgroundTask != null) {
            backgroundTask.stop();
        }
    }


    @Override
    public void onNetStateChanged(boolean isConnected) {
        UpdateManager.getInstance().setNetworkConnected(isConnected);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled just like a fresh launch intent, followed by the same
        // illegal-token login check.
        handleIntentMore(intent);
        if (BaseApplication.get().isTokenIllegal() && !SingleManager.getUserInfo().isLogin()) {
            startLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling and tab icons are refreshed on each return to the foreground.
        MessageCenter.getInstance().startPolling();
        refreshTabIcons();
        StockDetailHelper.refresh();
        LifecycleHelper.attach(this);
        // Restart the activity after an environment switch
        if (SingleManager.getUserInfo().isLogin() && GlobalSettingManager.isChangedEnv()) {
            YXLog.d(TAG, "onResume:recreate");
            GlobalSettingManager.setChangedEnv(false);
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page index is persisted; onCreate reads it back and discards the fragment
        // state.
        outState.putInt("currPageIndex", currentPageIndex);
    }


    @Override
    protected void onSkinChanged(boolean skinChanged) {
        // A skin change re-applies the icons so the tab drawables follow the new skin.
        refreshTabIcons();
    }

}
