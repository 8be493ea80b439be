/*
 * Places a share panel in shareContainer and an optional view supplied by a subclass in
 * layoutContent. onCreateView inflates the binding first, then attaches the panel, then adds the
 * custom view, so both helpers rely on viewBinding already being set.
 */
package com.fentalor.stock.module.share.base

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.share.ShareClickListener
import app.share.ShareItem
import app.share.SharePanel
import app.share.SharePanelBuilder
import com.fentalor.stock.databinding.DialogShareCustomViewBinding
import com.yx.basic.utils.ImageUtils

open class ShareCustomViewDialogFragment : ShareBaseDialogFragment() {


    private lateinit var viewBinding: DialogShareCustomViewBinding
    private var customView: View? = null
    private var dialog: SharePanel? = null

  /**
   * By default returns the customView field. A subclass overrides this to supply its content;
   * returning null adds nothing.
   */
  open  fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return customView
    }

    protected val contentLayout: ViewGroup
        get() = viewBinding.layoutContent

    private fun addCustomView(customView: View) {
        viewBinding.layoutContent.addView(customView)
    }

    private fun attachDialogView() {
        val dialog = buildShareDialog()
        dialog.applyRowMode()
        viewBinding.shareContainer.addView(dialog.currentView)
    }

    /**
     * Returns the stored panel when one is set; otherwise builds a panel with a save-photo item
     * and a more item. Save photo stores the snapshot in the album as PNG before dismissing,
     * because dismiss releases the snapshot. More hands the snapshot to saveBitmap, which
     * dismisses on its own.
     */
    open fun buildShareDialog(): SharePanel {
        return dialog ?: SharePanelBuilder.Builder(context as Activity, 4)
            .addSavePhotoItem(2)
            .addMoreItem(2)
            .setItemRatio(4.5f)
            .setClickListener(object : ShareClickListener {
                override fun onCancel() {
                    listener?.onCancel();
                    dismiss()
                }

                override fun onItemClick(item: ShareItem) {
                    if (item.key() == "save photo") {
                        ImageUtils.save2Album(getSnapshot2(), Bitmap.CompressFormat.PNG, true)
                        dismiss()
                    } else if (item.key() == "more") {
                        saveBitmap(getSnapshot2())
                    }
                }
            })
            .build()
            .buildPanel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        viewBinding = DialogShareCustomViewBinding.inflate(inflater, container, false)
        attachDialogView()
        createCustomView(inflater, container)?.apply {
            addCustomView(this)
        }
        return viewBinding.root
    }

}
