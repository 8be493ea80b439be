/*
 * Turns the shared snapshot bitmap into a shareable image from a dialog. After onActivityCreated,
 * the dialog window is made full width, given a transparent background and pinned to the bottom.
 * saveBitmap writes the bitmap to a JPEG on an IO thread and builds a content or file Uri. Then,
 * on the main thread, it opens the system share chooser, reports through ShareListener and
 * dismisses. Both dismiss and onDestroyView release the snapshot held by SingleManager's snapshot
 * tools, so any read of getSnapshot2 must happen before dismissal.
 */
package com.fentalor.stock.module.share.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

open class ShareBaseDialogFragment : DialogFragment() {
    protected var listener: ShareListener? = null
        private set
    private val logTag: String = javaClass.simpleName
    /**
     * Evaluated on first use inside saveBitmap, so a subclass override of getSnapshotFileName
     * takes effect.
     */
    private val fileName: String by lazy {
        getSnapshotFileName()
    }

    open fun updateListener(listener: ShareListener?) {
        this.listener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        configureDialog()
    }

    private fun configureDialog() {
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.run {
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = lp
            setBackgroundDrawable(ColorDrawable(0))
            setGravity(Gravity.BOTTOM)
            dialog?.setOwnerActivity(this@ShareBaseDialogFragment.context as Activity)
        }
    }

    override fun onDestroyView() {
        SingleManager.getSnapshotTools().releaseBitmap()
        super.onDestroyView()
    }

    override fun dismiss() {
        SingleManager.getSnapshotTools().releaseBitmap()
        super.dismiss()
    }

    protected fun getStringById(resId: Int): String {
        return ResUtils.getTopString(resId)
    }

    fun showFrom(context: Context?) {
        // Any other context, including null, is ignored and no dialog is shown.
        if (context !is AppCompatActivity) {
            return
        }
        showWith(context.supportFragmentManager)
    }

    fun showWith(manager: FragmentManager) {
        super.show(manager, null)
    }

    /**
     * Suffix placed after a millisecond timestamp, so each save gets a distinct file name.
     */
    open fun getSnapshotFileName(): String {
        return "_snapshot.jpg"
    }

    open fun getSnapshot2(): Bitmap? {
        return SingleManager.getSnapshotTools().snapshot
    }

    fun saveBitmap(bitmap: Bitmap?) {
        // A null snapshot has nothing to share, so the dialog just closes.
        if (bitmap == null) {
            dismiss()
            return
        }
        // observeOn moves the subscriber, and with it all the file work below, onto an IO thread.
        Observable.just(true)
            .observeOn(Schedulers.io())
            .subscribe {
                var fUri: Uri? = null
                try {
                    val mkFile = File(Global.WEBVIEW_CACHE)
                    if (!mkFile.exists()) {
                        mkFile.mkdirs()
                    }
                    // The cache path is concatenated as is. With the default name and a timestamp
                    // of 1234, the path ends in 1234_snapshot.jpg.
                    val targetFile =
                        Global.WEBVIEW_CACHE + System.currentTimeMillis() + fileName
                    val outputFile = File(targetFile)
                    FileOutputStream(outputFile).use { fos ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                    }
                    val app = BaseApplication.get()
                    fUri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                            app,
                            app.packageName + ".provider",
                            outputFile
                        ) else Uri.fromFile(outputFile)
                } catch (e: Exception) {
                    YXLog.e(logTag, e)
                }
                // Sharing has to start on the main thread. If writing failed, fUri is still null,
                // so the !! throws inside this try and the catch branch calls onFailure instead of
                // onSuccess.
                Handler(Looper.getMainLooper()).post {
                    try {
                        shareImage(fUri!!)
                        // onSuccess means the chooser was started, not that the user finished
                        // sharing.
                        listener?.onSuccess()
                        dismiss()
                    } catch (e: Exception) {
                        YXLog.e(logTag, e)
                        listener?.onFailure()
                        dismiss()
                    }
                }
            }
    }

    fun shareImage(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TEXT, ResUtils.getTopString(R.string.share_image_tips))
        startActivity(Intent.createChooser(intent, ResUtils.getTopString(R.string.share)))
    }


    interface ShareListener {
        fun onSuccess()
        fun onCancel()
        fun onFailure()
    }
}
