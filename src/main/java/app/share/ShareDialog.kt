package app.share

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup

/**
 * A full-width dialog at the bottom of the screen holding a share panel. SharePanelBuilder passes
 * the orientation too; nothing in the panels depends on it.
 */
class ShareDialog(activity: Activity, @Suppress("UNUSED_PARAMETER") isLandscape: Boolean) : Dialog(activity) {

    fun setPanel(panel: SharePanel) {
        panel.applyRowMode()
        panel.currentView?.let { setContentView(it) }
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
