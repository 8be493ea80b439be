/*
 * Downloads an update APK over Retrofit and RxJava into one fixed file in the update directory,
 * then reports progress, success and failure either to an attached DownloadCallback or, when none
 * is attached, through a system notification that ends by launching the package installer. start
 * decides whether an already saved APK with the requested version can be reused; otherwise it
 * clears the directory, prepares the notification and starts a fresh download. The listener,
 * updateResponse and downloadDisposable are shared between the caller, the io thread that writes
 * the body, and the UI thread where results are posted. A network-available bus event restarts the
 * download when nothing else is driving it, and cancel and reset both call
 * UpgradeDownloadManager.release.
 */
package storage

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.fentalor.stock.R
import com.fentalor.stock.base.HKApplication
import com.fentalor.stock.module.update.DownloadService
import com.fentalor.stock.module.update.api.CheckUpdateResponse
import com.fentalor.stock.utils.NotificationHelper
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.yx.basic.base.BaseApplication
import com.yx.basic.bean.NetStateChangedEvent
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.https.ProgressResponseBody
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.text.DecimalFormat
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * 类描述：负责下载升级包
 */
internal class UpgradeDownloader constructor(ctx: Context) : DownloadContract {
    /**
     * Volatile because updateProgress reads it on the io thread while start and reset write it on
     * the caller's thread; each report method sends to it when non-null and otherwise falls back
     * to the notification.
     */
    @Volatile
    private var listener: DownloadCallback? = null
    /**
     * Set only by initNotification; cancelNotification checks isInitialized before touching it.
     */
    private lateinit var notificationUtil: NotificationHelper
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private var pendingIntent: PendingIntent? = null
    private var downloadDisposable: Disposable? = null
    /**
     * The response currently being handled; start compares its versionNo with a new request, and
     * onDownloadComplete sets it back to null so the network listener stops restarting.
     */
    var updateResponse: CheckUpdateResponse? = null
        private set
    private val logTag = "UpgradeDownLoader"
    private val apkSuffix = ".apk"
    private val channelId = "app_update"
    private val channelName = "更新升级"
    private val notificationId = 0x1234
    private val kbSize: Long = 1024
    private val mbSize: Long = kbSize * 1024
    private val gbSize: Long = mbSize * 1024
    /**
     * Only the application context is kept, so the passed-in context is not retained by this
     * object.
     */
    private var context: Context = ctx.applicationContext
    /**
     * Created eagerly, and mkdirs ensures the directory exists before any write or APK lookup.
     */
    private val updateDirectory = File(updateDirPath).apply { mkdirs() }
    /**
     * A single fixed name, so every download overwrites the same file and the reuse check in start
     * always inspects that file.
     */
    private var apkName = "update$apkSuffix"
    private val netStateDisposable: Disposable
    /**
     * Builds an ACTION_VIEW intent on a content URI for the saved APK; NEW_TASK is needed because
     * it is started from the application context, and any failure is logged and yields null, which
     * openInstaller skips.
     */
    private fun createInstallIntent(): Intent? {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.setDataAndType(
                FileUtils.getUriForFile(File(updateDirectory, apkName), BaseApplication.get()),
                "application/vnd.android.package-archive"
            )
        } catch (e: Throwable) {
            YXLog.e(logTag, e)
            null
        }
    }

    /**
     * Invoked by ProgressResponseBody on the io thread for each read; with a callback it dismisses
     * the notification and forwards raw byte counts, otherwise it rewrites the notification text.
     */
    private fun updateProgress(current: Long, total: Long) {
        listener?.let {
            cancelNotification()
            it.onProgress(current, total)
        } ?: notificationUtil.showNotification(
            notificationId,
            notificationBuilder.setContentText(
                formatProgress(
                    current,
                    total
                )
            ).build()
        )
    }

    /**
     * For example 512 of 2048 gives "(25.0%)"; a zero total keeps "(0.0%)" and avoids dividing by
     * zero.
     */
    private fun formatPercent(current: Long, total: Long): String {
        var value = "0.0"
        if (total != 0L) {
            value = DecimalFormat("0.0").format(
                current.toDouble() / total * 100
            )
        }
        return "($value%)"
    }

    /**
     * @param filePath  下载文件的链接
     * @param throwable 异常信息
     * @param msg       异常描述
     */
    private fun showDownloadError(
        filePath: String?,
        throwable: Throwable?,
        msg: String?
    ) {
        // Same routing as progress: callback first, otherwise a non-ongoing notification with
        // sound that shows msg in brackets.
        listener?.let {
            cancelNotification()
            it.onFailure(filePath, throwable, msg)
        } ?: notificationUtil.showNotification(
            notificationId,
            notificationBuilder
                .setContentText(ResourceStrings.getTopString(R.string.download_fail) + " [" + msg + "]")
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build()
        )
    }

    /**
     * Copies the whole body into the file through okio while the wrapper reports progress; it
     * returns true only when writeAll finishes, and the finally block closes the response on
     * success and on failure.
     */
    private fun saveDownloadBody(response: ResponseBody, file: File): Boolean {
        return try {
            val body = ProgressResponseBody(
                response
            ) { current: Long, total: Long, done: Boolean ->
                updateProgress(
                    current,
                    total
                )
            }
            file.sink().buffer().use { sink ->
                sink.writeAll(
                    body.source()
                )
            }
            true
        } catch (e: Exception) {
            YXLog.e(logTag, e)
            false
        } finally {
            response.close()
        }
    }

    /**
     * Clearing updateResponse first means the network listener's filter no longer matches after a
     * finished download.
     */
    private fun onDownloadComplete(file: File) {
        updateResponse = null
        listener?.let {
            cancelNotification()
            it.onSuccess(file)
        } ?: run {
            // Request code 1 with FLAG_UPDATE_CURRENT replaces any earlier installer intent;
            // Android S and later require the mutability flag.
            pendingIntent = PendingIntent.getActivity(
                context, 1, createInstallIntent(), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            notificationUtil.showNotification(
                notificationId, notificationBuilder
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setContentText(ResourceStrings.getTopString(R.string.download_finish))
                    .setDefaults(
                        Notification.DEFAULT_SOUND
                    ).build()
            )
            // Without a callback the installer opens right away as well as being offered from the
            // notification.
            openInstaller(true)
        }
    }

    /**
     * A false flag does nothing.
     */
    private fun openInstaller(flag: Boolean) {
        if (flag) {
            val intent = createInstallIntent()
            if (null != intent) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Directory and file name are captured before subscribing so the io-thread consumer writes to
     * the path valid when the download began.
     */
    private fun startDownload() {
        val realName = updateDirectory.absolutePath
        val fileName = apkName
        // A null response or empty filePath stops here with an error instead of starting a
        // request.
        if (updateResponse?.filePath.isNullOrEmpty()) {
            showDownloadError("", null, "File Path is Empty")
            return
        }
        val updateService = Retrofit.Builder()
            .baseUrl("https://update.example")
            .client(OkHttpClient.Builder().build())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(DownloadService::class.java)
        // Storing the Disposable lets disposeDownload cancel it and lets the network filter treat
        // a live subscription as already running.
        downloadDisposable = updateService.downloadFile(updateResponse!!.filePath)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                Consumer { response: ResponseBody ->
                    val apkFile = File(realName, fileName)
                    // Both subscribe and observe are on io, so the disk write stays off the main
                    // thread; only the result is posted to the UI.
                    if (saveDownloadBody(response, apkFile)) {
                        // Success is reported after a 1000 ms delay on the UI thread.
                        SingleManager.getHandlerTools().postDelayToUi(
                            {
                                onDownloadComplete(
                                    File(
                                        updateDirectory,
                                        apkName
                                    )
                                )
                            },
                            1000
                        )
                    } else {
                        // A failed write is reported on the UI thread as "Write to disk error".
                        SingleManager.getHandlerTools().postToUi {
                            showDownloadError(
                                updateResponse!!.filePath,
                                null,
                                "Write to disk error"
                            )
                        }
                    }
                }, Consumer { throwable: Throwable ->
                    SingleManager.getHandlerTools().postToUi {
                        // Network or request errors are reported on the UI thread with the
                        // throwable's message.
                        showDownloadError(
                            updateResponse!!.filePath,
                            throwable,
                            throwable.message
                        )
                    }
                }
            )
        // Runs right after subscribing, not when bytes arrive, so a callback sees onStart before
        // progress.
        notifyStart()
    }

    private fun clearUpdateDir() {
        FileUtils.clearDirectory(updateDirectory.absolutePath)
    }

    /**
     * For example 1536 of 3145728 bytes gives "1.5KB/3.0MB (0.0%)".
     */
    private fun formatProgress(current: Long, total: Long): String {
        return StringBuffer()
            .append(formatSize(current))
            .append("/")
            .append(formatSize(total))
            .append(" ")
            .append(formatPercent(current, total))
            .toString()
    }

    /**
     * KB and MB keep one decimal through truncating long division, so 1600 bytes gives 16000/1024
     * = 15, then "1.5KB"; under 1024 bytes 500 becomes "500.0B"; negative sizes and sizes of a
     * gigabyte or more return an empty string.
     */
    fun formatSize(size: Long): String {
        var str = ""
        if (size >= 0 && size < kbSize) str = (size * 10f / 10.0).toString() + "B"
        else if (size < mbSize && size >= kbSize) str = (size * 10 / kbSize / 10.0).toString() + "KB"
        else if (size < gbSize && size >= mbSize) str =
            ((size * 10 / mbSize).toFloat() / 10.0).toString() + "MB"
        return str
    }

    /**
     * Synchronized with reset, since it is called from both the io and the UI thread.
     */
    @Synchronized
    private fun cancelNotification() {
        if (::notificationUtil.isInitialized) {
            notificationUtil.dismissNotification(notificationId)
        }
    }

    /**
     * Creates a fresh helper and builder on each call, starting as an ongoing, private
     * notification with the "0MB (0%)" text.
     */
    private fun initNotification() {
        notificationUtil = NotificationHelper(channelId, channelName)
        notificationBuilder = notificationUtil.getNotificationBuilder()
        notificationBuilder.setSmallIcon(
            if (Global.isReleaseBuildMode()) {
                R.mipmap.logo
            } else {
                R.mipmap.logo_debug
            }
        ).setTicker(
            ResourceStrings.getTopString(R.string.downloading) + ResourceStrings.getTopString(R.string.app_name)
        ).setContentTitle(
            ResourceStrings.getTopString(R.string.downloading) + ResourceStrings.getTopString(R.string.app_name)
        ).setContentText("0MB (0%)").setOngoing(true).setVisibility(
            Notification.VISIBILITY_PRIVATE
        ).setContentIntent(
            PendingIntent.getActivity(
                BaseApplication.get(), 1, Intent(
                    BaseApplication.get(), HKApplication::class.java
                ), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        ).build()
    }

    /**
     * Nulling after dispose makes the network filter's null check count as no download in
     * progress.
     */
    private fun disposeDownload() {
        downloadDisposable?.dispose()
        downloadDisposable = null
    }

    /**
     * Stops the download and the network subscription, clears the files on a single background
     * thread, removes the notification and releases the manager; after this, network events no
     * longer restart anything.
     */
    override fun cancel() {
        disposeDownload()
        netStateDisposable.dispose()
        SingleManager.getThreadPool().executeInSingle { clearUpdateDir() }
        cancelNotification()
        UpgradeDownloadManager.release()
    }

    /**
     * Only detaches the callback, so a running download keeps going and later reports fall back to
     * the notification.
     */
    @Synchronized
    override fun reset() {
        listener = null
        UpgradeDownloadManager.release()
    }

    /**
     * A null response is ignored; otherwise the callback is replaced, even with null. A different
     * version reuses or redownloads, while the same version, such as "2.0" again, cancels and
     * restarts without clearing files or rebuilding the notification.
     */
    override fun start(response: CheckUpdateResponse?, callback: DownloadCallback?) {
        if (null != response) {
            listener = callback
            // With no current response this is "", so any non-empty requested version counts as
            // new.
            val downloadVersion = updateResponse?.versionNo ?: ""
            if (!TextUtils.equals(downloadVersion, response.versionNo)) {
                updateResponse = response
                val apkInfo =
                    FileUtils.getAPKInfo(File(updateDirectory, apkName).absolutePath, context)
                // The saved APK is reused only when its package name matches this app and its
                // versionName equals the requested version.
                if (apkInfo != null && TextUtils.equals(
                        apkInfo.packageName,
                        BaseApplication.get().packageName
                    ) && TextUtils.equals(apkInfo.versionName, response.versionNo)
                ) {
                    initNotification()
                    onDownloadComplete(File(updateDirectory, apkName))
                } else {
                    disposeDownload()
                    FileUtils.clearDirectory(updateDirectory.absolutePath)
                    initNotification()
                    startDownload()
                }
            } else {
                disposeDownload()
                startDownload()
            }
        }
    }

    /**
     * Only a callback hears about the start; the notification already shows its initial text.
     */
    private fun notifyStart() {
        listener?.let {
            cancelNotification()
            it.onStart()
        }
    }

    companion object {
        /**
         * Lives in the companion so the updateDirectory initializer can use it and other code can
         * get the path statically.
         */
        private val updateDirPath = Global.APP_DIR + "/update"

        @JvmStatic
        fun getUpdateDirectoryPath(): String {
            return updateDirPath
        }
    }

    /**
     * Runs after all property initializers above, so the fields the filter reads are already set;
     * a null or disposed downloadDisposable counts as not running, and the event is handled on the
     * main thread before startDownload moves work to io.
     */
    init {
        // Restart a pending download when the network comes back and no callback is attached
        netStateDisposable = SingleManager.getRxBus().toObservable(
            NetStateChangedEvent::class
            .java
        )
            .observeOn(AndroidSchedulers.mainThread())
            .filter { boolGot: NetStateChangedEvent ->
                boolGot.isAvailable && listener == null && updateResponse != null &&
                    downloadDisposable?.isDisposed != false
            }
            .subscribe(
                { startDownload() }
            ) { throwable: Throwable -> throwable.printStackTrace() }
    }
}
