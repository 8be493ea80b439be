/*
 * Runs the update check and passes on download commands: checkUpdate stores the callback and puts
 * the downloader into UpgradeDownloadManager, and start then asks the server with the app's
 * version code and channel and hands a successful answer to the callback. While
 * setNetworkConnected reports no network, start only marks the check as pending, and the next
 * report of a connection runs it. download, cancelUpdate and continueInBackground act on whatever
 * downloader UpgradeDownloadManager holds, and do nothing when it holds none.
 */
package storage;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server for a newer release of the app and runs its download. A check made while the
 * network is down runs when it comes back.
 */
public final class UpdateManager {
    interface Api {
        @GET("config/api/check-update")
        Observable<BaseResponse<CheckUpdateResponse>> checkUpdate(@Query("versionCode") long versionCode,
                                                                  @Query("channel") String channel);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();

    private UpdateCallback callback;
    /**
     * Starts true, so a start before any network report asks the server at once.
     */
    private boolean networkConnected = true;
    private boolean checkPending;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** Sets who hears of a newer release and who downloads it; start() runs the check. */
    public UpdateManager checkUpdate(UpdateCallback callback, DownloadContract downloader) {
        this.callback = callback;
        UpgradeDownloadManager.setDownloader(downloader);
        return this;
    }

    public void start() {
        if (!networkConnected) {
            checkPending = true;
            return;
        }
        checkPending = false;
        // Captured now, so a checkUpdate made during the request does not change who hears this
        // answer.
        UpdateCallback target = callback;
        HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class)
                .checkUpdate(AppUtils.getVersionCode(BaseApplication.get()), Global.getApkChannel())
                .compose(RxSchedulers.io_main())
                .subscribe(response -> {
                    // An unsuccessful or empty answer, or a missing callback, is ignored; failures
                    // are only logged.
                    if (response.isSuccess() && response.getData() != null && target != null) {
                        target.onNewVersion(response.getData());
                    }
                }, throwable -> YXLog.e("UpdateManager", throwable));
    }

    public void setNetworkConnected(boolean connected) {
        networkConnected = connected;
        // Runs only a pending check; reporting a connection with nothing pending does nothing.
        if (connected && checkPending) {
            start();
        }
    }

    public void download(CheckUpdateResponse response, DownloadCallback downloadCallback) {
        DownloadContract downloader = UpgradeDownloadManager.getDownloader();
        if (downloader != null) {
            downloader.start(response, downloadCallback);
        }
    }

    public void cancelUpdate() {
        DownloadContract downloader = UpgradeDownloadManager.getDownloader();
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /** The download goes on with a notification instead of the dialog. */
    public void continueInBackground() {
        DownloadContract downloader = UpgradeDownloadManager.getDownloader();
        if (downloader != null) {
            downloader.reset();
        }
    }
}
