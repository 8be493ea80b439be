/*
 * Shows the user's fund accounts as a selectable list in a full-screen PopupWindow. Each row has a
 * type badge, a title, the account number in parentheses, and a check mark when it equals the
 * current selection. resolveTitle and resolveLabel produce the text. They give future and option
 * accounts their own strings only when the appType of either FUCHANG or FUCHANG_HS equals 63. The
 * constructor inflates the binding before initAdapter attaches an adapter to binding.suk, and
 * setAccounts later pushes the rows and the selection into that adapter. Tapping a row dismisses
 * the popup and then notifies the listener; other taps only dismiss.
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
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutAccountPopRecyclerViewBinding
import com.fentalor.stock.utils.ResUtils as StringResUtil
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.utils.UIUtil

class FundAccountPopup(private val context: Context) : PopupWindow(context) {
    interface OnAccountSelectListener {
        fun onAccountSelected(position: Int, account: LoginResponse.FundAccount)
    }

    private var selectListener: OnAccountSelectListener? = null


    private val binding: LayoutAccountPopRecyclerViewBinding
    private var dimBackground = false
    private var selectedAccount: LoginResponse.FundAccount? = null

    /**
     * The checks run in order: future, then option (both only inside the appType branch), then
     * crypto, then margin versus cash. So inside that branch, a future account that is also crypto
     * still gets the future title.
     */
    private fun resolveTitle(fundAccount: LoginResponse.FundAccount): String {
        if (Organization.FUCHANG.appType == 63 || Organization.FUCHANG_HS.appType == 63) {
            if (fundAccount.isFuture) {
                return StringResUtil.getTopString(R.string.future_account_text)
            } else if (fundAccount.isOption) {
                return StringResUtil.getTopString(R.string.option_account_text)
            }
        }
        if (fundAccount.isCrypto) {
            return StringResUtil.getTopString(R.string.virtual_asset_account)
        }
        return StringResUtil.getTopString(if (fundAccount.isMargin) R.string.account_type_margin else R.string.account_type_cash)
    }

    init {
        // binding must be assigned before initAdapter runs, because the adapter is attached to
        // binding.suk.
        binding = LayoutAccountPopRecyclerViewBinding.inflate(LayoutInflater.from(context), null, false)
        binding.getRoot().setLayerType(View.LAYER_TYPE_SOFTWARE, null as Paint?)
        binding.suk.layoutManager = LinearLayoutManager(context)
        this.initAdapter()
        contentView = binding.getRoot()
        width = -1
        height = -1
        // A colour of 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true
        isFocusable = true
        // Outside touches dismiss the popup and are consumed; other events fall through.
        setTouchInterceptor(OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                this@FundAccountPopup.dismiss()
                return@OnTouchListener true
            }
            false
        })
        // Taps that no row consumed close the popup without notifying the listener.
        contentView.setOnClickListener {
            this@FundAccountPopup.dismiss()
        }
    }

    private fun initAdapter() {
        val adapter = SlimAdapter.create()
        adapter.register(R.layout.item_asset_account_switch, LoginResponse.FundAccount::class.java) { data: LoginResponse.FundAccount?, injector: IViewInjector? ->
            val isCryptos = data!!.isCrypto
            // Crypto rows swap the text badge for the crypto image. The label is still written to
            // the hidden badge.
            injector!!.visibility(R.id.cryptos_account_type_iv, if (isCryptos) View.VISIBLE else View.GONE)
            injector.visibility(R.id.account_type_iv, if (isCryptos) View.GONE else View.VISIBLE)
            val accountTypeTv = injector.findViewById<View>(R.id.account_type_iv) as TextView?
            accountTypeTv
                    ?.setText(resolveLabel(data))
            val titleTv = injector.findViewById<View>(R.id.title_tv) as TextView?
            titleTv
                    ?.setText(resolveTitle(data))
            val fundAccountTv = injector.findViewById<View>(R.id.fund_account_tv) as TextView?
            fundAccountTv?.setText("(" + data.fundAccount + ")")
            // The comparison uses equals on FundAccount, so the check mark depends on how that
            // type defines equality.
            injector.findViewById<View>(R.id.image_select).visibility = if (data == selectedAccount) View.VISIBLE else View.GONE
            // The popup is dismissed first, and the position comes from the injector at click
            // time.
            injector.itemView().setOnClickListener {
                this@FundAccountPopup.dismiss()
                if (null != this@FundAccountPopup.selectListener) {
                    this@FundAccountPopup.selectListener!!.onAccountSelected(injector.getItemPosition(), data)
                }
            }
        }
        adapter.attachTo(this.binding.suk)
    }

    /**
     * Unlike resolveTitle, this has no crypto case. A crypto account therefore falls through to
     * the margin or cash label, and row binding hides that label.
     */
    private fun resolveLabel(account: LoginResponse.FundAccount): String {
        if (Organization.FUCHANG.appType == 63 || Organization.FUCHANG_HS.appType == 63) {
            if (account.isFuture) {
                return StringResUtil.getTopString(R.string.future_account_label)
            } else if (account.isOption) {
                return StringResUtil.getTopString(R.string.option_account_label)
            }
        }
        val resId = if (account.isMargin) {
            R.string.margin_account_label
        } else {
            R.string.cash_account_label
        }
        return StringResUtil.getTopString(resId)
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

    fun setAccounts(accounts: List<*>?, selected: LoginResponse.FundAccount?) {
        this.selectedAccount = selected
        // The selection is stored even when no adapter is attached; in that case the rows are not
        // updated.
        val adapter = binding.suk.adapter as SlimAdapter?
        if (adapter != null) {
            adapter.updateData(accounts)
        }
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
            // Example: a screen height of 1920 minus a 100 navigation bar minus an anchor bottom
            // of 400 gives 1420. Below API 24 the height stays at -1, which is match-parent.
            this.height = UIUtil.getWindowScreenHeight(this.context) - h - rect.bottom
        }
        super.showAsDropDown(anchor)
    }

    fun setOnAccountSelectListener(listener: OnAccountSelectListener?) {
        this.selectListener = listener
    }
}
