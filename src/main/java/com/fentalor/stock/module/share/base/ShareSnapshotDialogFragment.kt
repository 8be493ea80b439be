/*
 * Shows the current snapshot in snapshotImage with a share panel below it. onCreateView inflates
 * the binding before calling initView, which reads it. The panel either saves the snapshot to the
 * album or passes it to saveBitmap for the share chooser.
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
import com.fentalor.stock.databinding.DialogShareSnapshotBinding
import com.yx.basic.utils.ImageUtils

class ShareSnapshotDialogFragment : ShareBaseDialogFragment() {

    private lateinit var viewBinding: DialogShareSnapshotBinding

    private fun initView() {
        // A null snapshot leaves the image empty, and the panel is still attached.
        viewBinding.snapshotImage.setImageBitmap(getSnapshot2())
        attachShareDialog()
    }

    private fun attachShareDialog() {
        val dialog = buildShareDialog()
        dialog.applyRowMode()
        viewBinding.shareContainer.addView(dialog.currentView)
    }

    private fun buildShareDialog(): SharePanel {
        return SharePanelBuilder.Builder(context as Activity, 4)
            .addSavePhotoItem(2)
            .addMoreItem(2)
            .setItemRatio(4.5f)
            .setClickListener(object : ShareClickListener {
                // Cancelling reports onCancel to the outer listener and closes the dialog.
                override fun onCancel() {
                    listener?.onCancel();
                    dismiss()
                }

                override fun onItemClick(item: ShareItem) {
                    // Saving runs before dismiss, because dismiss releases the shared snapshot
                    // that getSnapshot2 returns.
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
        viewBinding = DialogShareSnapshotBinding.inflate(inflater, container, false)
        initView()
        return viewBinding.root
    }

}
