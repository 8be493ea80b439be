/*
 * Decides how the app starts from the launcher screen. It reads a push payload from either a
 * push-scheme URI or intent extras, drops duplicate launcher starts, then requires the privacy
 * agreement before opening MainActivity. After the agreement is stored or accepted, the next step
 * is wrapped by showSplashAd. That method either hands the step straight to scheduleTask, or shows
 * a cached ad image with a three-second countdown and runs the step when the timer ends, skip is
 * tapped or the ad is clicked. loadDisposable and countDownTimer are shared state that
 * scheduleTask, the ad handlers and onDestroy all release; init must run before the push branches
 * in onCreate because it fills pushParam and pushId.
 */
package com.fentalor.stock.enter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.Organization;
import com.yx.basic.OrganizationKt;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import scheme.SchemeHandler;

import splash.SplashAdManager;

import app.message.MessageCenter;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

import jump.AppJumpHelper;

public class LauncherActivity extends BaseActivity {


    /**
     * Set only by init; a non-null pushParam selects the push branch in onCreate and is forwarded
     * to MainActivity.
     */
    private String pushParam = null;
    private String pushId = null;
    /**
     * Handle of the latest scheduleTask call, replaced on each call and disposed in onDestroy.
     */
    private Disposable loadDisposable;


    /* ----------------------------------------------- 闪屏广告 -------------------------------------------------- */

    private TextView skipView;
    private ImageView adImageView;
    /**
     * The ad stays up for 3000 ms, and the timer below ticks every 1000 ms to update the skip
     * label.
     */
    private static final long AD_SHOW_DURATION = 3 * 1000L;
    /**
     * Non-null only while an ad countdown is active; cancelCountDown nulls it, so skip, ad click
     * and destroy each cancel at most once.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UIUtil.hideNavigationBar(this);

        super.onCreate(savedInstanceState);

        YXLog.v(TAG, "onCreate");
        // If the signature check fails, nothing else runs: no layout, no push handling and no
        // dialog.
        if (!SafetyUtil.checkSignature()) {
            return;
        }
        setContentView(R.layout.activiy_launcher_ad);

        adImageView = findViewById(R.id.imageView);
        skipView = findViewById(R.id.skipButton);


        init();

        if (pushParam != null) {
            // When MainActivity already has instances, the push goes straight to it after the
            // splash ad, and the privacy dialog is never shown.
            if (MainActivity.getInstanceCount() > 0) {
                runAfterSplashAd(this::startMainWithPush);
                return;
            }

            // Writing the values back into the launch intent lets startActivityAndFinish copy them
            // with the other extras, so scheme-based pushes reach MainActivity under the same keys
            // as extra-based ones.
            getIntent().putExtra("usmart_push_param", pushParam);
            getIntent().putExtra("usmart_push_id", pushId);


        } else {
            // A supported external scheme is only logged here; startActivityAndFinish later copies
            // its data URI onto the MainActivity intent.
            if (getIntent().getData() != null && SchemeHandler.isSupportedScheme(getIntent().getData().getScheme())) {
                YXLog.i(TAG, "外部启动App url = " + getIntent().getData());
            } else {
                // Not being task root while started with the launcher category and ACTION_MAIN
                // means the icon was tapped while the app's task already exists; finishing returns
                // to that task instead of stacking a second launch.
                if (!isTaskRoot()) {

                    if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                            YXLog.i(TAG, "初次安装，应用已经启动了，Launcher启动重复，finish");
                            finish();
                            return;
                        }
                    }
                }
                // MessageCenter is reset only on this plain-launch path, not for pushes or
                // external schemes.
                MessageCenter.getInstance().resetForContext(this);
            }
        }

        // Every path that reaches here goes through the privacy dialog, which returns early when
        // the agreement is already stored.
        showPrivacyDialog(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from running the next step after destroy; the
        // pending load task is disposed too.
        cancelCountDown();
        disposeScheduledTask();
    }


    private void init() {
        YXLog.v(TAG, "init");
        try {
            Uri uri = getIntent().getData();
            boolean isPushMessage = uri != null && TextUtils.equals("yxpush", uri.getScheme()) && TextUtils.equals("yx.usmart.push", uri.getHost());
            if (isPushMessage) {
                pushParam = uri.getQueryParameter("param");
                pushId = uri.getQueryParameter("taskId");
                YXLog.v(TAG, "receive scheme push:" + pushParam + " pushId:" + pushId);
            } else {
                if (getIntent().hasExtra("usmart_push_param")) {
                    pushParam = getIntent().getStringExtra("usmart_push_param");
                    YXLog.i(TAG, "receive push:" + pushParam);
                }
                if (getIntent().hasExtra("usmart_push_id")) {
                    pushId = getIntent().getStringExtra("usmart_push_id");
                    YXLog.i(TAG, "receive pushId:" + pushId);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the push fields keep whatever values were set before the
            // exception.
            YXLog.e(TAG, e);
            YXLog.e(TAG, "on LauncherActivity init error");
        }
    }

    /**
     * 显示用户权协议
     */
    private void showPrivacyDialog(boolean retry) {
        // With the agreement already stored, no dialog appears and the flow goes through the
        // splash ad to goToMain.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_privacy_agreement_agree")) {
            showSplashAd(() -> goToMain(), 1500);
            return;
        }
        String mAppName = getString(R.string.app_name);
        String number = getString(R.string.fund_service_dialog_number);

        String agreeProtocol = getString(R.string.register_agreement);
        String message;
        String title = "";
        // retry is true only for the second dialog, shown after a first decline; it has no title
        // and uses tips_2, while the first dialog uses a title with tips_1 or the dysh variant.
        if (retry) {
            if (OrganizationKt.checkType(Organization.DIYISHANGHAI)) {
                message = String.format(getString(R.string.user_service_agreement_tips_2), agreeProtocol, getString(R.string.privacy_policy));
            } else {
                message = String.format(getString(R.string.user_service_agreement_tips_2), mAppName, agreeProtocol, getString(R.string.privacy_policy));
            }
        } else {
            title = getString(R.string.service_agreement_dialog_title);
            if (OrganizationKt.checkType(Organization.DIYISHANGHAI)) {
                String emailAddress = getString(R.string.fund_service_email);
                message = String.format(getString(R.string.user_service_agreement_tips_dysh), emailAddress);
            } else {
                message = String.format(getString(R.string.user_service_agreement_tips_1)
                        , mAppName, agreeProtocol, getString(R.string.privacy_policy), mAppName, number);
            }
        }


        // The SHIFU app swaps the register-agreement text for the disclaimer in both the message
        // and agreeProtocol, so the span lookup below finds the disclaimer text.
        if (Global.getAppType() == Organization.SHIFU.getAppType()) {
            message = message.replace(getString(R.string.register_agreement), getString(R.string.disclaimer));
            agreeProtocol = getString(R.string.disclaimer);
        }

        // Each span covers only the first occurrence found by indexOf; for example, with
        // agreeProtocol "A" at index 5, colour and click both cover 5 to 6.
        SpannableString ss = new SpannableString(message);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The first link opens the disclaimer page for SHIFU and the AGR008 page
                // otherwise, matching the text swap above.
                if (Global.getAppType() == Organization.SHIFU.getAppType()) {
                    CommonWebViewActivity.start(LauncherActivity.this, "",
                            HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Disclaimer_3"));
                } else {
                    CommonWebViewActivity.start(LauncherActivity.this, "",
                            HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR008"));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The underline is removed; the link colour comes from the ForegroundColorSpan
                // instead.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                CommonWebViewActivity.start(LauncherActivity.this, "",
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary));
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary));
        ss.setSpan(redSpan, message.indexOf(agreeProtocol),
                message.indexOf(agreeProtocol) + agreeProtocol.length(), Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(clickableSpan, message.indexOf(agreeProtocol),
                message.indexOf(agreeProtocol) + agreeProtocol.length(), Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(redSpan2, message.indexOf(getString(R.string.privacy_policy)),
                message.indexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(clickableSpan2, message.indexOf(getString(R.string.privacy_policy)),
                message.indexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Agree leads to onAgreeClicked, and the decline button calls onPrivacyDeclined with this
        // dialog's retry flag.
        Dialog dialog = Tip.showConfirmDialog(this, title, ss, getString(R.string.agree),
                this::onAgreeClicked, getString(R.string.dont_agree_for_the_moment), () -> onPrivacyDeclined(retry),
                false);

        // The text is set again on tv_content together with LinkMovementMethod, which
        // ClickableSpan needs before taps reach onClick.
        TextView textView = dialog.findViewById(R.id.tv_content);
        if (textView != null) {
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 用户协议页同意了用户协议
     */
    private void onAgreeClicked() {
        // On agreement the splash ad is shown first, and onPrivacyAgreed runs when it ends.
        runAfterSplashAd(this::onPrivacyAgreed);
    }

    private void runAfterSplashAd(Runnable runnable) {
        showSplashAd(runnable, 0);
    }

    /**
     * 用户协议被同意之后
     */
    private void onPrivacyAgreed() {
        //记录用户是否同意了协议
        SharedPrefsUtils.getTools().saveBoolean("key_user_privacy_agreement_agree", true);
        // The flag is saved before initSDK and navigation, so the next launch takes the early
        // branch of showPrivacyDialog.
        BaseApplication.get().initSDK();
        startActivityAndFinish(MainActivity.class);
    }

    /**
     * 用户协议页拒绝了用户协议
     */
    private void onPrivacyDeclined(boolean retry) {
        // The first decline shows the retry dialog; declining that one closes the launcher.
        if (!retry) {
            showPrivacyDialog(true);
        } else {
            finish();
        }
    }


    /**
     * Copies the data URI and all extras from the launch intent so push and scheme information
     * reach the target, then finishes so the launcher leaves the back stack.
     */
    private void startActivityAndFinish(Class targetClass) {
        Intent intent = new Intent(LauncherActivity.this, targetClass);
        Intent oldIntent = getIntent();
        if (oldIntent != null) {
            intent.setData(oldIntent.getData());
            Bundle bundle = oldIntent.getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            if (pushParam != null) {
                intent.putExtra("usmart_push_param", pushParam);
            }
        }


        startActivity(intent);
        finish();
    }

    /**
     * Carries only the two push values, not the launch intent's data or other extras.
     */
    private void startMainWithPush() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("usmart_push_param", pushParam);
        intent.putExtra("usmart_push_id", pushId);
        startActivity(intent);
        finish();
    }

    private void showSplashAd(Runnable runnable, long delayCancel) {
        // Each fallback schedules the step directly. The feature being off, a skip, no ad and a
        // missing image file are handled the same way; the last three also call updateAd.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_FLASHSCREEN)) {
            scheduleTask(runnable);
            return;
        }
        if (SplashAdManager.shouldSkipAd()) {
            SplashAdManager.updateAd(this);
            scheduleTask(runnable);
            return;
        }
        if (!SplashAdManager.hasAd()) {
            SplashAdManager.updateAd(this);
            scheduleTask(runnable);
            return;
        }

        File image = SplashAdManager.getAdImageFile(this);
        if (!image.exists()) {
            SplashAdManager.updateAd(this);
            scheduleTask(runnable);
            return;
        }

        // 先以空任务加载，runnable 在广告结束或跳过时执行
        scheduleTask(LauncherActivity::emptyAction);

        AdvertisementData.Data data = SplashAdManager.getAdData();


        adImageView.setVisibility(View.VISIBLE);
        //使用软件绘制
        adImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The image is loaded from the cached file, not from a URL.
        ImageLoader.loadFileImage(this, image, adImageView);

        adImageView.setOnClickListener(v -> handleAdClick(data, runnable, v));

        skipView.setVisibility(View.VISIBLE);

        // 右上角坐标的计算
        ViewGroup.LayoutParams layoutParams = skipView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, UIUtil.dip2px(12) + UIUtil.getStatusBarHeight(this)
                    , UIUtil.dip2px(20), 0);
            skipView.setLayoutParams(layoutParams);
        }

        skipView.setOnClickListener(v -> onSkipClicked(runnable, v));

        // The label comes from the tick count, not millisUntilFinished: the first tick shows 3,
        // then 2, then 1, and onFinish shows 0 and runs the step.
        countDownTimer = new CountDownTimer(AD_SHOW_DURATION, 1000) {


            private long ticks = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                long lastTotal = AD_SHOW_DURATION - ticks;
                Log.d("CountDownTimer", "millisUntilFinished=" + millisUntilFinished + ", timeLeft=" + lastTotal);
                String str = getString(R.string.skip_s, lastTotal / 1000);
                skipView.setText(str);

                ticks += 1000;
            }

            @Override
            public void onFinish() {
                Log.d("CountDownTimer", "onFinish");
                String str = getString(R.string.skip_s, 0);
                skipView.setText(str);
                runnable.run();
            }
        };
        countDownTimer.start();

        // The ad is marked as shown and a refresh is requested only after the countdown has
        // started.
        SplashAdManager.markAdShown();

        SplashAdManager.updateAd(this);
    }

    private void onSkipClicked(Runnable runnable, View v) {
        // Cancelling first stops onFinish from running the step a second time.
        cancelCountDown();
        runnable.run();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void handleAdClick(AdvertisementData.Data data, Runnable afterJump, View v) {
        // Jump type 1 opens a web page and type 2 an in-app jump. A null URL or any other type is
        // ignored, and the countdown keeps running.
        if (data != null && data.getJumpUrl() != null) {

            String url = data.getJumpUrl();
            if (data.getJumpType() == 1) {
                cancelCountDown();
                // The next step starts first and finishes the launcher, then the web page opens on
                // top of it.
                afterJump.run();

                CommonWebViewActivity.start(v.getContext(), "", url);

            } else if (data.getJumpType() == 2) {
                cancelCountDown();
                // IPO-center links for users who are not logged in go through LoginActivity first,
                // and the next step waits for onLoginResult.
                if (AdJumpHandler.isIpoCenterLink(url) && !SingleManager.getUserInfo().isLogin()) {
                    startActivityForResult(new Intent(LauncherActivity.this, LoginActivity.class),
                            (owner, requestCode, resultCode, data1) -> onLoginResult(afterJump, url, owner, requestCode, resultCode, data1));
                } else {

                    afterJump.run();
                    AppJumpHelper.jump(v.getContext(), url);
                }
            }

        }
    }

    private void onLoginResult(Runnable afterJump, String url, BaseActivity owner,
                               int requestCode, int resultCode, Intent data) {
        // The next step runs whatever the login result; the jump happens only on RESULT_OK.
        afterJump.run();

        if (resultCode == Activity.RESULT_OK) {
            AppJumpHelper.jump(LauncherActivity.this, url);
        }
    }

    private void scheduleTask(Runnable runnable) {
        // Disposing first leaves at most one pending task, so the ad path's empty action replaces
        // nothing else.
        disposeScheduledTask();
        loadDisposable = TradeConfigManager.instance.loadAllConfigs(runnable);
    }

    /**
     * Placeholder that lets config loading start while the real step is held by the ad controls.
     */
    private static void emptyAction() {
    }

    private void goToMain() {
        startActivityAndFinish(MainActivity.class);
    }

    private void disposeScheduledTask() {
        // Disposes only a live task; the field itself is not cleared.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }


}
