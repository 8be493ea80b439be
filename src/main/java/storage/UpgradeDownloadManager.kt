package storage

/**
 * Holds the downloader of the running update until it is cancelled or left to the background.
 */
object UpgradeDownloadManager {
    @JvmStatic
    var downloader: DownloadContract? = null

    @JvmStatic
    fun release() {
        downloader = null
    }
}
