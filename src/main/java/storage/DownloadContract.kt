package storage

import com.fentalor.stock.module.update.api.CheckUpdateResponse

/**
 * Downloads a release's package; without a callback it reports through a notification.
 */
interface DownloadContract {
    fun start(response: CheckUpdateResponse?, callback: DownloadCallback?)

    /** Stops the download and drops what was downloaded. */
    fun cancel()

    /** Lets the download go on without its callback. */
    fun reset()
}
