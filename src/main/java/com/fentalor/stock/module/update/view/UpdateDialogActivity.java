/*
 * Dialog activity that takes an app update from a prompt page through download to install. In tip
 * mode it shows the title, version and release notes with an update button, and in download mode
 * it starts the download at once through UpdateManager. A DownloadCallback turns progress, success
 * and failure into a downloadState value and into view changes made on the UI thread. When
 * updateMode is 1 (forced), a single update button is used and both close and back are disabled;
 * otherwise a confirm/cancel row is added, where confirm installs, retries or sends the download
 * to the background. When the download succeeds, the install intent is launched, and failures are
 * logged to ElkLogDao from a background thread.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import storage.UpdateManager;
import storage.DownloadCallback;
import storage.ApkInstallHelper;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity {

    /**
     * 启动这个activity
     */
    public static void start(Context context, CheckUpdateResponse updateInfo, int pageMode) {
        // The intent is started from BaseApplication's top activity. If that activity is null, the
        // resulting exception is caught and logged.
        try {

            Intent i = new Intent(context, UpdateDialogActivity.class);
            // CheckUpdateResponse goes through the intent as a Serializable and is read back with
            // getSerializableExtra.
            i.putExtra("data", updateInfo);
            i.putExtra("pageMode", pageMode);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BaseApplication.getTopActivity().startActivity(i);
        } catch (Exception e) {
            YXLog.e("UpdateDialogActivity", e);
        }
    }

    /**
     * pageMode为0，是检查更新页面
     */
    private int pageMode = 0;
    //检查更新页面
    public static int tipPageMode;
    //下载页面
    public static int defaultPageMode = 1;

    /**
     * Set in onResume and cleared in onStop only when a different activity has come to the top.
     */
    public static boolean isVisible;

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected boolean showUSmart() {
        return false;
    }

    private CheckUpdateResponse updateInfo;

    //ui
    private ViewGroup contentLayout;

    private ImageView logoImage;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView updateButton;
    private TextView confirmButton;

    //download
    public DownloadCallback downloadCallback;
    /**
     * Built when the download succeeds and kept so the install or confirm buttons can launch the
     * installer again.
     */
    private Intent installIntent;

    private final int stateIdle = 0;
    private final int stateDownloading = 1;
    private final int stateDownloaded = 2;
    private final int stateFailed = 3;
    /**
     * State changes only in the callback: onProgress sets downloading, onSuccess sets downloaded
     * and onFailure sets failed, while onStart leaves the state unchanged.
     */
    private int downloadState = stateIdle;

    /**
     * Disposed in finish whenever it is non-null.
     */
    public static Disposable downloadDisposable;


    /**
     * 初始化下载回调
     */
    private void initDownloadCallback() {
        downloadCallback = new DownloadCallback() {

            @Override
            public void onStart() {
                // Callbacks may arrive on any thread, so every view change is posted with
                // runOnUiThread, while the state field is written directly.
                runOnUiThread(this::showDownloadStarted);
            }

            @Override
            public void onProgress(long progress, long total) {
                // An unknown total of 0 is ignored, which avoids dividing by zero in showProgress
                // and leaves the state unchanged.
                if (total == 0) {
                    return;
                }
                downloadState = stateDownloading;
                runOnUiThread(() -> showProgress(progress, total));

            }

            @Override
            public void onSuccess(File file) {
                downloadState = stateDownloaded;
                runOnUiThread(() -> showDownloadSuccess(file));
            }

            @Override
            public void onFailure(String url, Throwable throwable, String message) {
                downloadState = stateFailed;
                UpdateDialogActivity.this.runOnUiThread(() -> showDownloadFailed(message));
                // The report runs on the thread pool, so the callback thread is not kept waiting
                // for the database insert.
                logUpgradeErrorAsync(url, throwable, message);
            }


            /**
             * 开始下载
             */
            private void showDownloadStarted() {

                progressText.setText(String.format(
                        BaseApplication.get().
                                getString(R.string.update_process), 0));
                progressBar.setVisibility(View.VISIBLE);

                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);


            }

            /**
             * 显示下载进度
             *
             * @param progress
             * @param total
             */
            private void showProgress(long progress, long total) {
                // Multiplying before dividing in long keeps whole-percent precision, for example
                // 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35.
                long p = progress * 100 / total;
                logoImage.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_download));

                progressText.setText(String.format(
                        BaseApplication.get().
                                getString(R.string.update_process), p));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) p);

                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);

                // confirmButton is null for forced updates, because the choice row is inflated
                // only for optional ones.
                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_stroke));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(), R.color.dialogOkBtnTextColor));
                    confirmButton.setText(R.string.background_download);
                }


            }

            /**
             * 下载完成 安装apk
             *
             * @param file
             */
            private void showDownloadSuccess(File file) {
                progressText.setText(R.string.update_download_success);
                //下载成功 更新图片
                logoImage.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_done));

                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.install);
                }
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                updateButton.setText(R.string.click_install);

                // The installer opens automatically here when an intent can be built from the
                // file, and the intent is kept for later taps.
                installIntent = ApkInstallHelper.INSTANCE.getInstallIntent(file);

                if (installIntent != null) {
                    startActivity(installIntent);
                }
            }

            /**
             * 下载失败
             *
             * @param message
             */
            private void showDownloadFailed(String message) {
                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.retry_download);
                }
                logoImage.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_download_wrong));
                progressBar.setVisibility(View.GONE);
                progressText.setText(String.format("%s [%s]", ResUtils.getTopString(R.string.download_fail), message));
                updateButton.setEnabled(true);
                updateButton.setText(R.string.retry_download);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        contentLayout = findViewById(R.id.content_layout);

        // A missing pageMode extra reads as 0.
        pageMode = getIntent().getIntExtra("pageMode", 0);
        updateInfo = (CheckUpdateResponse) getIntent().getSerializableExtra("data");
        // Without update data the dialog closes at once, which is why the other methods can
        // dereference updateInfo.
        if (updateInfo == null) {
            finish();
        } else {
            // tipPageMode is 0 unless reassigned, so a pageMode of 0 shows the prompt and any
            // other value shows the download page.
            if (pageMode == tipPageMode) {
                showUpdateTip();
            } else {
                showDownloadView();
            }
        }
    }

    private void showUpdateTip() {
        contentLayout.removeAllViews();
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_update_tip, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText(updateInfo.title);
        ((TextView) v.findViewById(R.id.tv_tips)).setText(getString(R.string.find_new_version, updateInfo.versionNo));
        ((TextView) v.findViewById(R.id.tv_content)).setText(updateInfo.getContentSpan());
        v.findViewById(R.id.ic_close).setOnClickListener(this::onCloseClick);
        // updateMode 1 is a forced update
        v.findViewById(R.id.ic_close).setVisibility(updateInfo.updateMode == 1 ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.tv_update).setOnClickListener(this::onUpdateClick);
        contentLayout.addView(v);
    }

    private void onCloseClick(View view) {
        // The update is cancelled in UpdateManager before the dialog closes.
        UpdateManager.getInstance().cancelUpdate();
        finish();
    }

    private void showDownloadView() {
        // On the googleplay channel nothing is inflated here, because onUpdateClick sends those
        // users to the store listing instead.
        if (TextUtils.equals(Global.getApkChannel(), "googleplay")) {
            return;
        }
        contentLayout.removeAllViews();
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_update_download, null);
        logoImage = v.findViewById(R.id.iv_download_logo);
        progressText = v.findViewById(R.id.tv_progress);
        progressBar = v.findViewById(R.id.pb_progressbar);
        progressBar.setMax(100);
        updateButton = v.findViewById(R.id.tv_update);
        // Optional updates replace the single update button with a confirm/cancel row.
        if (updateInfo.updateMode != 1) {
            updateButton.setVisibility(View.GONE);
            ViewGroup confirmLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_download_choice, v, false);
            v.addView(confirmLayout);
            confirmButton = v.findViewById(R.id.tv_confirm);
            TextView cancelTextView = v.findViewById(R.id.tv_cancel);
            cancelTextView.setOnClickListener(this::onCancelClick);
            confirmButton.setOnClickListener(this::onConfirmClick);
        }

        // The callback must exist before startDownload passes it to UpdateManager, and each call
        // of this method creates a new one.
        initDownloadCallback();

        updateButton.setOnClickListener(this::onDownloadButtonClick);
        contentLayout.addView(v);
        // The download starts without calling onStart, so the state stays idle until the first
        // progress report.
        startDownload();
    }

    private void onCancelClick(View v) {
        UpdateManager.getInstance().cancelUpdate();
        finish();
    }

    private void onUpdateClick(View v) {
        if (!TextUtils.equals(Global.getApkChannel(), "googleplay")) {
            showDownloadView();
        } else {
            AdJumpHandler.openStoreListing(this);
        }
    }

    private void onConfirmClick(View v) {

        // Downloaded installs, failed resets the display and retries, and idle or downloading
        // hands the work to the background and closes.
        if (downloadState == stateDownloaded) {
            if (installIntent != null) {
                startActivity(installIntent);
            }
        } else if (downloadState == stateFailed) {
            // onProgress(0, 100) shows 0% (0 * 100 / 100) and sets the state to downloading before
            // the retry.
            downloadCallback.onProgress(0, 100);
            startDownload();
        } else {
            UpdateManager.getInstance().continueInBackground();
            finish();
        }
    }

    private void onDownloadButtonClick(View v) {
        // Taps while the download is in progress fall through to the default branch and are
        // ignored.
        switch (downloadState) {
            case stateIdle:
                // onStart is called directly so the "starting" display appears before the download
                // begins.
                downloadCallback.onStart();
                startDownload();
                break;
            case stateDownloaded:
                if (installIntent != null) {
                    startActivity(installIntent);
                }
                break;
            case stateFailed:
                downloadCallback.onProgress(0, 100);
                startDownload();
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        UpdateManager.getInstance().download(updateInfo, downloadCallback);
    }

    @Override
    public void onBackPressed() {
        //强制更新 点返回 无效
        if (updateInfo.updateMode == 1) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {
            YXLog.e(TAG, e);
        }

        setupWindow();
    }

    private void setupWindow() {
        setFinishOnTouchOutside(false);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The width is the screen width less a 32dp margin on each side, for example 1080 - 96 * 2
        // = 888 px at density 3.
        lp.width = UIUtil.getWindowScreenWidth(this) - UIUtil.dip2px(32.0F) * 2;
        w.setAttributes(lp);
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the top activity is null or is this one, isVisible stays true.
        if (BaseApplication.getTopActivity() != null && BaseApplication.getTopActivity() != this)
            isVisible = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Disposal runs only after super.finish, and only when a subscription has been stored.
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        overridePendingTransition(0, 0);
    }

    /**
     * @description: 上报错误
     */
    private void logUpgradeErrorAsync(String url,
                                      Throwable exception,
                                      String message) {
        // The log insert runs on the shared thread pool, away from the caller's thread.
        SingleManager.getThreadPool().execute(() -> logUpgradeError(url, exception, message));
    }

    /**
     * @description: 上报错误
     */
    private static void logUpgradeError(String url,
                                        Throwable exception,
                                        String message) {
        ElkLog log = new ElkLog();
        log.setUrl(url);
        log.setType("UpgradeError");
        // The code is "-1" when a throwable came with the failure and null otherwise, while the
        // description is always the message.
        if (exception != null) {
            log.setCode("-1");
            log.setDesc(message);
        } else {
            log.setCode(null);
            log.setDesc(message);
        }
        ElkLogDao.insert(log);
    }


}
