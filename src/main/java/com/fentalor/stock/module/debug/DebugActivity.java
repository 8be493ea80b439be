/*
 * Debug screen that shows build, user and connection details and lets a tester flip diagnostic
 * flags. onCreate wires each switch to a handler that writes its flag, mostly to SettingsPrefs or
 * SharedPrefsUtils and, for log and ratels, to Global. refreshItems reads most of those flags back
 * into the switches on every onResume, so values changed elsewhere show when the screen returns.
 * Clicks on the info rows open dialogs built from Global, AppConnEnvMgr, HttpDomainPath and the
 * user info. The environment row can switch between two environments, which logs the user out.
 */
package com.fentalor.stock.module.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;
import com.tencent.bugly.crashreport.CrashReport;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;

import news.NewsIdStore;

import app.message.MessageCenter;

import cache.CacheCleaner;

public class DebugActivity extends BaseActivity {

  private CommonNextItemView versionInfoItem;
  private CommonNextItemView connectEnvItem;
  private CommonNextItemView userIdItem;
  private CommonNextItemView googleApiItem;
  private CommonNextItemView clearLanguageItem;
  private CommonNextItemSwitchView captchaSwitch;
  private CommonNextItemSwitchView tcpToastSwitch;
  private CommonNextItemSwitchView logSwitch;
  private CommonNextItemSwitchView ratelsSwitch;
  private CommonNextItemSwitchView leakCanarySwitch;
  private CommonNextItemSwitchView algorithmSwitch;
  private CommonNextItemSwitchView globalSettingSwitch;
  private CommonNextItemSwitchView quoteSwitch;
  private CommonNextItemSwitchView proxySwitch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);

    versionInfoItem = findViewById(R.id.version_info);
    connectEnvItem = findViewById(R.id.connect_env);
    userIdItem = findViewById(R.id.user_id);
    clearLanguageItem = findViewById(R.id.clear_language);
    // The language row's message is set once here from NewsIdStore; refreshItems does not update
    // it.
    clearLanguageItem.setMessage( NewsIdStore.getLanguageText());

    googleApiItem = findViewById(R.id.google_api);
    algorithmSwitch = findViewById(R.id.info_show_algrorithm_switch);
    algorithmSwitch.setSwitchCheckedListener(
        (buttonView, isChecked) -> onAlgorithmChanged(buttonView, isChecked));

    tcpToastSwitch = findViewById(R.id.tcp_connecting_toast_switch);
    tcpToastSwitch.setSwitchCheckedListener(
        (buttonView, isChecked) -> onTcpToastChanged(buttonView, isChecked));

    captchaSwitch = findViewById(R.id.captcha_switch);
    captchaSwitch.setSwitchCheckedListener(
        (buttonView, isChecked) -> onCaptchaChanged(buttonView, isChecked));
    logSwitch = findViewById(R.id.log_switch);
    logSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onLogChanged(buttonView, isChecked));
    ratelsSwitch = findViewById(R.id.ratels_switch);
    ratelsSwitch.setSwitchCheckedListener(
        (buttonView, isChecked) -> onRatelsChanged(buttonView, isChecked));

    globalSettingSwitch = findViewById(R.id.global_setting_switch);
    globalSettingSwitch.setSwitchCheckedListener( (buttonView, isChecked) -> onGlobalSettingChanged(buttonView, isChecked) );

    // In release builds the leak-canary row is hidden, but its listener is still attached and the
    // stored flag keeps its last value.
    leakCanarySwitch = findViewById(R.id.leak_canary_switch);
    if (Global.isReleaseBuildMode()) {
      leakCanarySwitch.setVisibility(View.GONE);
    }
    leakCanarySwitch.setSwitchCheckedListener(
        (buttonView, isChecked) -> onLeakCanaryChanged(buttonView, isChecked));

    quoteSwitch = findViewById(R.id.quote_switch);
    quoteSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onQuoteMergeChanged(buttonView,isChecked));

    proxySwitch = findViewById(R.id.proxy_switch);
    // The proxy switch is set only here, not in refreshItems. With nothing saved it defaults to on
    // in debug builds and off otherwise. Its state is set before its listener is attached.
    proxySwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("KEY_PROXY", Global.isDebugBuildMode()));
    proxySwitch.setSwitchCheckedListener((buttonView, isChecked) -> onProxyChanged(buttonView,isChecked));

    // The data-switch row is always hidden, so it cannot be tapped to reach the feature_config
    // branch of onClick.
    findViewById(R.id.feature_config).setVisibility(View.GONE);
  }

  private static void onProxyChanged(CompoundButton buttonView,
                                              boolean isChecked) {
    SharedPrefsUtils.getTools().saveBoolean("KEY_PROXY",isChecked);
  }

  /**
   * Persists the merge flag and applies it to QuoteManager at once; refreshItems applies the
   * stored value again on each resume.
   */
  private static void onQuoteMergeChanged(CompoundButton buttonView,
                                              boolean isChecked) {
    //控制quote是否需要合并
    SettingsPrefs.getSettingsPrefs().saveBoolean("key_quote_merge", isChecked);
    QuoteManager.mergeQuoteIgnoreTime(isChecked);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshing on every resume picks up user, environment and flag changes made while this
    // screen was in the background.
    refreshItems();
  }

  /**
   * Captcha and leak canary default to true when unsaved; the other prefs keys are read without an
   * explicit default. The global setting key lives in the SharedPrefsUtils store, not in
   * SettingsPrefs.
   */
  private void refreshItems() {
    versionInfoItem.setMessage(getVersionDisplay(DebugActivity.this));
    userIdItem.setMessage(String.valueOf(SingleManager.getUserInfo().getXUid()));
    connectEnvItem.setMessage(AppConnEnvMgr.getCurrEnvName());
    googleApiItem.setMessage(String.valueOf(isGoogleApiSupported()));
    algorithmSwitch.setSwitchChecked(SettingsPrefs.getSettingsPrefs().getBoolean("key_information_show_algrorithm_switch"));
    tcpToastSwitch.setSwitchChecked(
        SettingsPrefs.getSettingsPrefs().getBoolean("key_tcp_connecting_toast_switch"));
    captchaSwitch.setSwitchChecked(SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha",true));
    logSwitch.setSwitchChecked(Global.isLogOpen());
    ratelsSwitch.setSwitchChecked(Global.isRatelsOpen());
    globalSettingSwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("key_global_setting_open"));
    leakCanarySwitch.setSwitchChecked(
        SettingsPrefs.getSettingsPrefs().getBoolean("key_leak_canary", true));
    quoteSwitch.setSwitchChecked(SettingsPrefs.getSettingsPrefs().getBoolean("key_quote_merge"));

      //这里去判断一下，quote是否需要忽略掉时间
    QuoteManager.mergeQuoteIgnoreTime(quoteSwitch.isChecked());
  }

  /**
   * Dispatches on the clicked view's id; an id with no branch does nothing.
   */
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.version_info) {
      // The build number and branch lines are fixed text in this string, not read from the build.
      Tip.showConfirmWithCode(this, "版本信息",
          "当前版本:" + getVersionDisplay(this) + "\nVersionCode:" + Utils.addCommaForLongNum(AppUtils.getVersionCode(this))
              + "\n编译模式:" + Global.getBuildModel()
              + "\n编译时间:" + Global.getBuildTime()
              + "\n安装渠道:" + Global.getChannel()
              +"\napk渠道:"+Global.getApkChannel()+
          "\nJekins构建编号:542\n代码分支:release-3.4.0",
              null, 19);
    } else if (id == R.id.user_id) {
      UserInfo userInfo = SingleManager.getUserInfo();
      // The copyable text includes the token and the push channel description as well as the login
      // state and id.
      String content = "用户类型: " + (userInfo.isLogin() ? "登录用户" : "游客")
          + "\n用户ID: " + userInfo.getXUid()
          + "\nTOKEN: " + userInfo.getToken()
              + "\nPushInfo: "+ MessageCenter.getInstance().describeChannel();
      Tip.showFullConfirmDialog(this, "用户信息",
          content,
          "复制用户信息",
          () -> copyToClipboard(content), "取消", null, 0, true,
          19);
    } else if (id == R.id.connect_env) {
      // Carrier and APN lines are added only when the device is not on Wi-Fi.
      String content = "当前环境:" + AppConnEnvMgr.getCurrEnvName()
          + (NetUtil.isWifi(this) ? "" : "\n运营商:" + NetUtil.getTelecomOperator(this)
          + "\n接入点(APN):" + NetUtil.getNetWorkApn(this))
          + "\n\n域名地址"
          + "\n行情资讯:" + HttpDomainPath.getHzDomainUrl()
          + "\n交易中心:" + HttpDomainPath.getJyDomainUrl()
          + "\nH5页面:" + HttpDomainPath.getH5DomainUrl();
      // showEnvDialog returns at once in release builds, so in release the button opens no
      // environment chooser.
      String buttonString = Global.isReleaseBuildMode() ? "确定" : "切换环境";
      Tip.showFullConfirmDialog(this,
          "连接环境信息",
          content,
          buttonString,
          this::showEnvDialog, "取消", null, 0, true,
          19);
    } else if (id == R.id.google_api) {
      if (isGoogleApiSupported()) {
        Tip.showErrorMessage("该手机支持 google api");
      } else {
        Tip.showErrorMessage("该手机不支持 google api");
      }
    } else if (id == R.id.clear_language) {
      // Asks for confirmation first, because clearing the cache ends the app process.
      Tip.showMessageConfirmDialog(this, "确认清除本地多语言，需要重启应用？", getString(R.string.ok),
          () -> clearCacheAndExit(), getString(R.string.cancel), null);
    } else if (id == R.id.bugly_test) {//测试Bugly
      CrashReport.testJavaCrash();
    } else if (id == R.id.h5_test) {//H5测试页面
      startActivity(new Intent(this, WebTestActivity.class));
    } else if (id == R.id.feature_config) {//数据开关
      startActivity(new Intent(this, FeatureSettingTestActivity.class));
    }
  }

  /**
   * Clears the cache through CacheCleaner and then ends the process with System.exit(0).
   */
  private static void clearCacheAndExit() {
    CacheCleaner.getInstance().clear();
    System.exit(0);
      Tip.showShortToastById(R.string.clear_cache_success);
  }

  /**
   * Puts the text on the clipboard as unlabelled plain text and confirms with a message.
   */
  private void copyToClipboard(String text) {
    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData plainText = ClipData.newPlainText(null, text);
    cm.setPrimaryClip(plainText);
    Tip.showErrorMessage("已复制用户信息到剪贴板");
  }

  /**
   * Always returns false, so the Google API row shows false and tapping it shows the not-supported
   * message.
   */
  public boolean isGoogleApiSupported() {
    return false;
  }

  /**
   * Offers two environments in a fixed order; the indexes handled in onEnvSelected must match this
   * order.
   */
  private void showEnvDialog() {
    if (Global.isReleaseBuildMode()) {
      return;
    }
    String[] items = new String[] {AppConnEnvMgr.getEnvName("sit"),
        AppConnEnvMgr.getEnvName("uat"),
       };
    Tip.showChoiceDialog(this, "切换环境", items,
        (dialog, view1, which, text) -> onEnvSelected(dialog, view1, which, text));
  }

  /**
   * Index 0 selects sit and 1 selects uat; any other index returns before logout. After a switch
   * the user is logged out and the row label shows the chosen text.
   */
  private void onEnvSelected(MaterialDialog dialog, View view1, int which, CharSequence text) {
    switch (which) {
      case 0:
        AppConnEnvMgr.setCurrEnvValue("sit");
        break;
      case 1:
        AppConnEnvMgr.setCurrEnvValue("uat");
        break;
      default:
        return;
    }

    UserUtil.logoutUser();
    connectEnvItem.setMessage(text.toString());

  }


  /**
   * Writes straight to Global, which refreshItems reads back through isRatelsOpen.
   */
  private static void onRatelsChanged(CompoundButton buttonView, boolean isChecked) {
    Global.setRatelsOpen(isChecked);
  }

  /**
   * Writes straight to Global, which refreshItems reads back through isLogOpen.
   */
  private static void onLogChanged(CompoundButton buttonView, boolean isChecked) {
    Global.setLogOpen(isChecked);
  }

  private static void onLeakCanaryChanged(CompoundButton buttonView, boolean isChecked) {
    SettingsPrefs.getSettingsPrefs().saveBoolean("key_leak_canary", isChecked);
  }

  private static void onCaptchaChanged(CompoundButton buttonView, boolean isChecked) {
    SettingsPrefs.getSettingsPrefs().saveBoolean("key_fill_captcha", isChecked);
  }

  private static void onTcpToastChanged(CompoundButton buttonView, boolean isChecked) {
    SettingsPrefs.getSettingsPrefs()
        .saveBoolean("key_tcp_connecting_toast_switch", isChecked);
  }

  private static void onAlgorithmChanged(CompoundButton buttonView, boolean isChecked) {
    SettingsPrefs.getSettingsPrefs()
        .saveBoolean("key_information_show_algrorithm_switch", isChecked);
  }

  /**
   * Uses the SharedPrefsUtils store, the same one refreshItems reads this key from.
   */
  private static void onGlobalSettingChanged(CompoundButton buttonView, boolean isChecked) {
    SharedPrefsUtils.getTools().saveBoolean("key_global_setting_open", isChecked);
  }

  public static String getVersionDisplay(Context activity) {
    String result = AppUtils.getVersionName(activity);
    try {
      if(Global.isDebugBuildMode()) {
        return result + ".542";
      }
      return result;
    } catch (Exception e) {
      YXLog.e("DebugActivity", e);
      return "";
    }
  }
}
