/*
 * Static routing and display helpers: banner clicks flow from openBanner through showBanner into
 * handleBannerClick, and handleJump feeds handleJumpWithLoginCheck. Each of these picks by a
 * numeric type between a detail screen, the in-app jump helper, the in-app web view or an external
 * VIEW intent. handleJumpWithLoginCheck can first send the user to LoginActivity and re-enter
 * itself once login succeeds. The colour, icon and background pickers all read getLineColorHk on
 * every call, so a change to that setting shows on the next lookup. The helpers that start
 * external intents catch launch failures, either logging them or, in openMarketOrElse, running a
 * fallback.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.log.YXLog;

/**
 * Holds only static members, and being abstract it is not instantiated directly.
 */
public abstract class AdJumpHandler {
    public static boolean isHuaweiChannel() {
        // TextUtils.equals tolerates a null channel and yields false; the match is exact and
        // case-sensitive.
        return TextUtils.equals(Global.getChannel(), "huaweiplay");
    }

    public static boolean isFeatureRestricted() {
        return false;
    }

    public static void openBanner(Context context, int bannerType, String url) {
        // The url is passed as both url and code, so for banner types 1 and 2 the detail screen
        // receives the url as its code.
        showBanner(context, bannerType, url, url);
    }

    public static void showBanner(Context context, int bannerType, String url, String code) {
        handleBannerClick(context, bannerType, url, code, "ad_banner");
    }

    public static void handleJump(Context context, int jumpType, String url) {
        // Only the exact ipo_center link requires login; every other url jumps without a login
        // check.
        boolean needLogin = isIpoCenterLink(url);
        handleJumpWithLoginCheck(context, jumpType, url, needLogin);
    }

    public static boolean isIpoCenterLink(String url) {
        // equals is called on url, so a null url throws NullPointerException here and from
        // handleJump.
        return url.equals("fentaLor-goto://ipo_center");
    }

    public static int getRiseColor() {
        // A getLineColorHk of 1 picks R.color.rise and any other value picks R.color.fall;
        // getFallColor swaps the pair, so the two never resolve to the same resource.
        int riseColorId = SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.color.rise
                : R.color.fall;
        return ResUtils.getColor(BaseApplication.get(), riseColorId);
    }

    public static int getFallColor() {
        int fallColorId = SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.color.fall
                : R.color.rise;
        return ResUtils.getColor(BaseApplication.get(), fallColorId);
    }

    public static void openQuotesPage(Activity activity) {
        // The page opens in the in-app web view with an empty title, at the path resolved by
        // HttpDomainPath.buildWebUrl.
        CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"));
    }

    public static void openBerichCourse(final Activity activity) {
        // A null, finishing or destroyed activity makes this a silent no-op, before any intent is
        // built.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Only data is set, with no action or component, so resolution depends on an activity
            // that filters on this scheme and host.
            intent.setData(Uri.parse("fentaLor-goto://berich.stock.app/main?tag=course"));
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            YXLog.e("launch Beerich Error", throwable);
            // Only a missing handler reaches onBerichUnavailable; any other failure is just
            // logged.
            if (throwable instanceof ActivityNotFoundException) {
                onBerichUnavailable(activity);
            }
        }
    }

    public static void openBrowser(final Activity activity, final String str) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // An empty or null string returns before Uri.parse, so nothing is launched or logged.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(str));
            intent.setAction("android.intent.action.VIEW");
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            YXLog.e("open explorer Error", throwable);
        }
    }

    public static void openUrl(Context context, String url) {
        // There is no context or flag check here; a null context and a failed launch both surface
        // inside the try and are only logged.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            YXLog.e("YXUtils", e);
        }
    }

    public static void openMarketQuotes(Activity activity, String market) {
        // market is appended unencoded after the #/index fragment, e.g. market "hk" yields
        // ...quotes.html#/index?market=hk, so the query sits inside the fragment.
        StringBuilder sb = new StringBuilder();
        sb.append(HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"));
        sb.append("?market=");
        sb.append(market);
        CommonWebViewActivity.start(activity, "", sb.toString());
    }

    public static void openMarketOrElse(Context context, String packageName, final Runnable runnable) {
        // runnable runs when packageName is empty or when any launch step throws, such as the
        // store package being absent; a null runnable then throws instead.
        try {
            if (Check.isEmpty(packageName)) {
                runnable.run();
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is pinned to the single store package named here, so no other market app
            // can handle it.
            intent.setPackage("com.huawei.appmarket");
            // NEW_TASK lets a non-Activity context start the store activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            runnable.run();
        }
    }

    public static void handleBannerClick(final Context context, int bannerType, String url, String code, String entrance) {
        // A null context makes every type a no-op. Type 0 and unknown types only log; 1 and 2 open
        // InfoDetailActivity with that same number and the code; 5 goes to the in-app jump helper;
        // 3 to the in-app web view; 4 to an external VIEW intent. Types 3, 4 and 5 ignore an empty
        // url.
        if (context == null) {
            return;
        }
        if (bannerType == 0) {
            YXLog.w("YXUtils", "默认Banner类型");
        } else if (bannerType == 1) {
            InfoDetailActivity.start(context, "", 1, code, null, entrance);
        } else if (bannerType == 2) {
            InfoDetailActivity.start(context, "", 2, code, null, entrance);
        } else if (bannerType == 5) {
            YXLog.i("YXUtils", "banner类型为跳转原生:" + url);
            if (!TextUtils.isEmpty(url)) {
                jump.AppJumpHelper.jump(context, url);
            }
        } else if (bannerType == 3) {
            YXLog.i("YXUtils", "banner类型为内部H5页:" + url);
            if (!TextUtils.isEmpty(url)) {
                CommonWebViewActivity.start(context, "", url);
            }
        } else if (bannerType == 4) {
            YXLog.i("YXUtils", "banner类型为外部H5页:" + url);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction("android.intent.action.VIEW");
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, while an Activity context keeps the new screen in its
                // own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    YXLog.e("YXUtils", e);
                }
            }
        } else {
            YXLog.e("YXUtils", "其他未知的banner类型");
        }
    }

    public static int getPriceColor(double num) {
        return getPriceColorFor(BaseApplication.get(), num);
    }

    public static int getPriceColorFor(Context context, double num) {
        // The sign selects the colour. A negative num gives R.color.rise when lineColorHk is 1,
        // else R.color.fall; exactly zero gives R.color.flat; a positive num gives the opposite of
        // the negative case. E.g. num -0.5 with lineColorHk 1 yields R.color.rise. NaN fails both
        // comparisons and takes the positive branch.
        int colorId;
        int lineColorHk = SingleManager.getUserInfo().getLineColorHk();
        if (num < 0.0d) {
            colorId = lineColorHk == 1 ? R.color.rise : R.color.fall;
        } else {
            colorId = num == 0.0d ? R.color.flat : lineColorHk == 1 ? R.color.fall : R.color.rise;
        }
        return ResUtils.getColor(context, colorId);
    }

    public static void handleJumpWithLoginCheck(final Context context, int can, String url, boolean needLogin) {
        // Only a BaseActivity context is handled, since the login step and openBrowser both use it
        // as a BaseActivity; any other context, including an application context, does nothing.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        if (needLogin && !SingleManager.getUserInfo().isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Retry the jump once the user has logged in successfully
            ((BaseActivity) context).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                // The login state is read again, so the re-entry goes straight to the jump and
                // does not open login a second time.
                if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                    handleJumpWithLoginCheck(context, can, url, needLogin);
                }
            });
            return;
        }
        // can is matched against three UserUIConfigResponse constants; any other value falls
        // through and nothing opens.
        if (can == UserUIConfigResponse.JUMP_EXPLORER) {
            YXLog.i("YXUtils", "setting类型为外部浏览器页：" + url);
            if (!TextUtils.isEmpty(url)) {
                // openBrowser re-checks that the activity is not finishing or destroyed, which
                // also covers a run from the post-login callback.
                openBrowser((BaseActivity) context, url);
            }
        } else if (can == UserUIConfigResponse.JUMP_APP) {
            YXLog.i("YXUtils", "setting类型为跳转原生:" + url);
            if (!TextUtils.isEmpty(url)) {
                jump.AppJumpHelper.jump(context, url);
            }
        } else if (can == UserUIConfigResponse.JUMP_H5) {
            YXLog.i("YXUtils", "setting类型为内部H5页:" + url);
            if (!TextUtils.isEmpty(url)) {
                CommonWebViewActivity.start(context, "", url);
            }
        }
    }

    private static void onBerichUnavailable(Activity activity) {
    }

    public static String getStringOrDefault(String value, int res) {
        // The resource string is fetched through ResUtils.getTopString even when value is
        // non-empty and the string goes unused.
        return defaultIfEmpty(value, ResUtils.getTopString(res));
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    public static String getCurrencyName(Context context, int currencyType) {
        // 0, 1 and 2 map to the chinese_yuan, us_dollar and hk_dollar strings; any other value
        // returns the literal "--" without a resource lookup.
        int nameResId;
        if (currencyType == 0) {
            nameResId = R.string.chinese_yuan;
        } else if (currencyType == 1) {
            nameResId = R.string.us_dollar;
        } else if (currencyType == 2) {
            nameResId = R.string.hk_dollar;
        } else {
            return "--";
        }
        return ResUtils.getString(context, nameResId);
    }

    public static int getFallColorId() {
        // Same selection as getFallColor, but it returns the resource id without resolving it.
        return (SingleManager.getUserInfo().getLineColorHk() == 1) ? R.color.fall : R.color.rise;
    }

    public static int getRiseColorId() {
        int lineColor = (SingleManager.getUserInfo().getLineColorHk() == 1) ? R.color.rise : R.color.fall;
        return lineColor;
    }

    public static int getTickRiseIcon() {
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.drawable.ic_tick_rise_red : R.drawable.ic_tick_rise_green;
    }

    public static int getTickFallIcon() {
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.drawable.ic_tick_fall_green : R.drawable.ic_tick_fall_red;
    }

    public static void setPriceTextColor(double value, TextView t1) {
        // The colour comes from getPriceColor, so value follows the sign rules of getPriceColorFor
        // with the application context.
        t1.setTextColor(getPriceColor(value));
    }

    public static Drawable getPriceRiseIcon() {
        // Unlike the other pickers, this one tests getLineColorHk == 2. A value of 2 gives the
        // green arrow and any other value, including 1, gives the red one; getPriceFallIcon
        // mirrors it.
        return ResUtils.getTopDrawable(SingleManager.getUserInfo().getLineColorHk() == 2 ? R.drawable.ic_price_rise_green : R.drawable.ic_price_rise_red);
    }

    public static Drawable getPriceFallIcon() {
        return ResUtils.getTopDrawable(SingleManager.getUserInfo().getLineColorHk() == 2 ? R.drawable.ic_price_fall_red : R.drawable.ic_price_fall_green);
    }

    public static boolean supportsFeature() {
        return true;
    }

    public static int getPriceBackgroundRes(double num) {
        // Same sign rules as getPriceColorFor, returning a bg_stock_price drawable id; zero gives
        // the flat background.
        int defaultRes;
        int lineColorHk = SingleManager.getUserInfo().getLineColorHk();
        if (num < 0.0d) {
            defaultRes = lineColorHk == 1 ? R.drawable.bg_stock_price_rise : R.drawable.bg_stock_price_fall;
        } else {
            defaultRes = (num == 0.0d) ? R.drawable.bg_stock_price_flat : (lineColorHk == 1 ? R.drawable.bg_stock_price_fall : R.drawable.bg_stock_price_rise);
        }
        return defaultRes;
    }

    public static Drawable getPriceBackground(double num) {
        // Same selection as getPriceBackgroundRes over the shape_ drawables, resolved through the
        // application context rather than a caller's.
        int defaultRes;
        int lineColorHk = SingleManager.getUserInfo().getLineColorHk();
        if (num < 0.0d) {
            defaultRes = lineColorHk == 1 ? R.drawable.shape_bg_stock_price_rise : R.drawable.shape_bg_stock_price_fall;
        } else {
            defaultRes = (num == 0.0d) ? R.drawable.shape_bg_stock_price_flat : (lineColorHk == 1 ? R.drawable.shape_bg_stock_price_fall : R.drawable.shape_bg_stock_price_rise);
        }
        return ResUtils.getDrawable(BaseApplication.get(), defaultRes);
    }

    public static String getMarketTitle(String market, String plate) {
        // Switching on a null plate throws NullPointerException, and an unrecognised plate returns
        // an empty string. market matters only for CONCEPT_ALL, where "hs" selects
        // R.string.panel_concept.
        switch (plate) {
            case "US_ALL":
                return ResUtils.getTopString(R.string.us_all);
            case "CONCEPT_ALL":
                int titleResId = TextUtils.equals(market, "hs") ? R.string.panel_concept : R.string.concept_all;
                return ResUtils.getTopString(titleResId);
            case "STAR_ALL":
                return ResUtils.getTopString(R.string.star_all);
            case "GEM_ALL":
                return ResUtils.getTopString(R.string.gem_all);
            case "INDUSTRY_ALL":
                return ResUtils.getTopString(R.string.hot_industry);
            case "MAIN_ALL":
                return ResUtils.getTopString(R.string.mainboard_all);
            case "HOTETFSECOND_EBK001":
                return ResUtils.getTopString(R.string.hot_etf);
            case "NEW_ALL":
                return ResUtils.getTopString(R.string.ipo_center);
            case "MKTETF_ALL":
                return ResUtils.getTopString(R.string.hk_etf);
            case "HS_ALL":
                return ResUtils.getTopString(R.string.hs_all);
            case "HK_ALL":
                return ResUtils.getTopString(R.string.hk_all);
            case "CONNECT_ALL":
                return ResUtils.getTopString(R.string.hs_shares_all);
            case "DAILYFUNDING_ALL":
                return ResUtils.getTopString(R.string.margin_daily);
            default:
                return "";
        }
    }

    public static boolean isHuaweiMarketInstalled(Context context) {
        return isAppInstalled(context, "com.huawei.appmarket");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Scans the whole installed-package list linearly, comparing names exactly; flags 0
        // requests no extra package details.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (TextUtils.equals(info.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean openStoreListing(Activity activity) {
        // Opens the Google Play listing of this app
        // Returns true if the store could be launched, false otherwise
        return launchGooglePlay(activity, activity.getPackageName());
    }

    public static boolean launchGooglePlay(Activity activity, String packageName) {
        // packageName is appended unencoded into the https details URL.
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // Setting the package restricts the VIEW intent to the store app. When that app is
            // missing, the exception is caught and false is returned, with no browser fallback.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            YXLog.e("GOOGLEAPI", e);
            return false;
        }
    }
}
