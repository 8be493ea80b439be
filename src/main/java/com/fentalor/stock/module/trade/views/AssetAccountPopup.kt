/*
 * Shows a full-screen PopupWindow listing AssetAccount rows, with a check image on the row equal
 * to the current selection. The caller supplies the rows and the selection through setAccounts,
 * registers a listener, and shows the popup with showAsDropDown. On API 24 and above,
 * showAsDropDown first sizes the popup to reach from the anchor's bottom down to the navigation
 * bar. Tapping a row closes the popup and then reports that row's position and account. A tap on
 * the empty content area or outside the window only closes it.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.UIUtil

class AssetAccountPopup(private val context: Context) : PopupWindow(context) {
    interface OnAssetAccountSelectListener {
        fun onAccountSelected(position: Int, account: AssetAccount)
    }

    private var selectListener: OnAssetAccountSelectListener? = null
    private val recyclerView: RecyclerView
    private var dimBackground = false
    /**
     * Each bound row is compared with this through equals, so the check mark depends on
     * AssetAccount's equality.
     */
    private var selectedAccount: AssetAccount? = null

    init {
        val view = LayoutInflater.from(this.context).inflate(R.layout.layout_assets_pop_recycler_view, null as ViewGroup?)
        this.recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        this.recyclerView.setLayoutManager(LinearLayoutManager(this.context))
        val adapter = SlimAdapter.create()
        adapter.register(R.layout.item_asset_account, AssetAccount::class.java) { data: AssetAccount?, injector: IViewInjector? ->
            (injector!!.findViewById<View>(R.id.icon_account) as ImageView).setImageResource((data as AssetAccount).iconRes)
            (injector.findViewById<View>(R.id.text_account_name) as TextView).setText(data.displayName)
            injector.findViewById<View>(R.id.image_select).visibility = if (data == selectedAccount) View.VISIBLE else View.GONE
            // The popup is dismissed before the listener runs. The position is read from the
            // injector when the click happens, not when the row is bound.
            injector.itemView().setOnClickListener {
                this@AssetAccountPopup.dismiss()
                if (null != this@AssetAccountPopup.selectListener) {
                    this@AssetAccountPopup.selectListener!!.onAccountSelected(injector.getItemPosition(), data)
                }
            }
        }
        adapter.attachTo(this.recyclerView)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null as Paint?)
        this.contentView = view
        this.width = -1
        this.height = -1
        this.setBackgroundDrawable(ColorDrawable(0))
        this.isOutsideTouchable = true
        this.isFocusable = true
        // Outside touches are consumed after dismissing; every other event returns false and gets
        // normal handling.
        this.setTouchInterceptor(OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                this@AssetAccountPopup.dismiss()
                return@OnTouchListener true
            }
            false
        })
        // Clicks that reach the root, meaning no row consumed them, close the popup without
        // notifying the listener.
        this.contentView.setOnClickListener {
            this@AssetAccountPopup.dismiss()
        }
    }

    /**
     * Full alpha is restored only when dimBackground is set, and the cast requires an Activity
     * context.
     */
    override fun dismiss() {
        if (this.dimBackground) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 1.0f)
        }
        super.dismiss()
    }

    override fun showAsDropDown(anchor: View?) {
        var h = 0
        // On API 24+ the popup fills the space between the anchor and the navigation bar
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect)
            if (this.context is Activity) {
                h = UIUtil.getNavigationBarHeight(this.context)
            }
            // Example: a screen height of 2000, a navigation bar of 120 and an anchor bottom of
            // 300 give a height of 1580. With a null anchor the rect stays empty, so its bottom is
            // 0.
            this.height = UIUtil.getWindowScreenHeight(this.context) - h - rect.bottom
        }
        super.showAsDropDown(anchor)
    }

    /**
     * The selection is stored before updateData so that rebound rows compare against the new
     * value.
     */
    fun setAccounts(accounts: List<*>?, selected: AssetAccount?) {
        this.selectedAccount = selected
        val adapter = recyclerView.adapter as SlimAdapter?
        adapter!!.updateData(accounts)
    }

    fun setOnAccountSelectListener(listener: OnAssetAccountSelectListener?) {
        this.selectListener = listener
    }
}
