package storage

import java.io.File

/**
 * Hears how a package download goes.
 */
interface DownloadCallback {
    fun onStart()

    fun onProgress(progress: Long, total: Long)

    fun onSuccess(file: File)

    fun onFailure(url: String?, throwable: Throwable?, message: String?)
}
