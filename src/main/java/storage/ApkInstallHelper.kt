/*
 * Builds the intent that hands a downloaded package file to the system installer, or null if it
 * cannot be built.
 */
package storage

import android.content.Intent
import com.yx.basic.base.BaseApplication
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import java.io.File

/**
 * The system installer's intent for a downloaded package.
 */
object ApkInstallHelper {
    fun getInstallIntent(file: File): Intent? {
        return try {
            // NEW_TASK lets a non-activity context start it, and the read grant lets the installer
            // open the file's content URI.
            Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(
                    FileUtils.getUriForFile(file, BaseApplication.get()),
                    "application/vnd.android.package-archive"
                )
        } catch (e: Throwable) {
            // Any failure, for example in getUriForFile, is logged and gives null, so callers must
            // check for null.
            YXLog.e("ApkInstallHelper", e)
            null
        }
    }
}
