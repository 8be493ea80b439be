/*
 * Shows one card per asset account, each holding a nested list of either condition orders or smart
 * orders, chosen by the integer kind passed in the arguments (1 or 2). Every card's list shares
 * one selection, held in selectedId and selectedRv on the fragment. Tapping a row toggles it open
 * and rebinds both the list that held the previous selection and the tapped list, so at most one
 * row in the whole fragment shows its options. filterAccount decides which accounts get a card,
 * and onVisibleChange asks the view model to reload that kind's orders.
 */
package com.fentalor.stock.module.trade.hold

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemConditionOrderBinding
import com.fentalor.stock.databinding.ItemSmartOrderBinding
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.order.OrderItemBinder
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.SingleManager

class AccountListConditionOrSmartOrderFragment : BaseAccountListFragment() {

    companion object {
        /**
         * Stores kind under "KEY_TYPE"; the two public factories below are the only callers,
         * passing 1 for condition orders and 2 for smart orders.
         */
        private fun newInstance(kind: Int): AccountListConditionOrSmartOrderFragment {
            val bundle = Bundle().apply {
                putInt("KEY_TYPE", kind)
            }
            return AccountListConditionOrSmartOrderFragment().apply {
                arguments = bundle
            }
        }
        fun newConditionOrderInstance() = newInstance(1)
        fun newSmartOrderInstance() = newInstance(2)

        /**
         * Binds one condition-order row; whether it is expanded comes from the fragment's
         * selectedId rather than from the row, so it survives recycling and rebinds.
         */
        private fun bindConditionOrderItem(
            self: AccountListConditionOrSmartOrderFragment,
            itemRv: RecyclerView,
            data: ConditionOrderResponse.ConditionOrderBean,
            injector: IViewInjector
        ) {
            val binding = ItemConditionOrderBinding.bind(injector.itemView())
            OrderItemBinder.bindConditionOrder(binding, data, injector)
            // isSelected is fixed at bind time; a tap changes it only through the rebind that
            // notifyDataSetChanged triggers.
            val isSelected = self.selectedId == data.orderId
            injector.clicked(R.id.layout_item) {
                val previousRv = self.selectedRv
                // Toggle: tapping the already selected row clears selectedId to "", collapsing it,
                // while tapping any other row selects that row instead.
                if (self.selectedId == data.orderId) {
                    self.selectedId = ""
                } else {
                    self.selectedId = data.orderId
                }
                // selectedRv is updated even on deselect, so a later tap in another card still
                // refreshes this list.
                self.selectedRv = itemRv
                // Every row of this list, and of the list that held the previous selection, is
                // rebound, so the previously selected row collapses as well.
                if (previousRv !== itemRv) {
                    previousRv?.adapter?.notifyDataSetChanged()
                }
                itemRv.adapter?.notifyDataSetChanged()
            }
            // Both views are set on every bind, so a recycled row never keeps the expanded state
            // of a row it showed before.
            binding.vDivider.setGone(isSelected)
            binding.layoutOptions.setGone(!isSelected)
        }

        /**
         * Same flow as bindConditionOrderItem, but keyed by the smart order's id instead of
         * orderId.
         */
        private fun bindSmartOrderItem(
            self: AccountListConditionOrSmartOrderFragment,
            itemRv: RecyclerView,
            data: SmartOrderResponse.SmartOrderBean,
            injector: IViewInjector
        ) {
            val binding = ItemSmartOrderBinding.bind(injector.itemView())
            OrderItemBinder.bindSmartOrder(binding, data, injector)
            val isSelected = self.selectedId == data.id
            injector.clicked(R.id.layout_item) {
                val previousRv = self.selectedRv
                if (self.selectedId == data.id) {
                    self.selectedId = ""
                } else {
                    self.selectedId = data.id
                }
                self.selectedRv = itemRv
                if (previousRv !== itemRv) {
                    previousRv?.adapter?.notifyDataSetChanged()
                }
                itemRv.adapter?.notifyDataSetChanged()
            }
            binding.vDivider.setGone(isSelected)
            binding.layoutOptions.setGone(!isSelected)
        }

    }

    /**
     * Read lazily, once per fragment; missing arguments fall back to 1, which gives
     * condition-order behaviour.
     */
    private val typeDelegate by lazy { arguments?.getInt("KEY_TYPE", 1) ?: 1 }
    /**
     * An empty string means no row is selected; one value is shared by every account card's list.
     */
    private var selectedId: String = ""
    /**
     * Holds the list that contains the current or most recent selection, so a tap in a different
     * card can rebind it.
     */
    private var selectedRv: RecyclerView? = null

    val isConditionOrderTab: Boolean
        get() = kind == 1

    val isSmartOrderTab: Boolean
        get() = kind == 2

    private val kind
        get() = typeDelegate


    override val accountCardType: Int
        get() = R.layout.item_account_list_condition_or_smart_order

    /**
     * The adapter is created only on the first bind of a card's RecyclerView; later binds only
     * push the new order list into it. The click lambda captures that itemRv, so taps refresh the
     * list they came from.
     */
    override fun bindAccountItem(
        accountData: AssetAccount,
        injector: IViewInjector
    ) {
        val itemRv = injector.findViewById<RecyclerView>(R.id.item_rv)
        // Nested scrolling is turned off so the inner list does not scroll separately from the
        // outer account list.
        itemRv.isNestedScrollingEnabled = false
        if (kind == 1) {
            if (itemRv.adapter == null) {
                itemRv.adapter = SlimAdapter.create().register(
                    R.layout.item_condition_order,
                    ConditionOrderResponse.ConditionOrderBean::class.java
                ) { data, injector ->
                    bindConditionOrderItem(this, itemRv, data, injector)
                }.attachTo(itemRv).updateData(arrayListOf<Any>())
            }

            // A null holdAssetItem yields an empty list; for example, zero orders makes
            // item_tv_empty VISIBLE and any other count makes it GONE.
            val conditionOrderList = accountData.holdAssetItem?.conditionOrders ?: emptyList()
            val dataSize = conditionOrderList.size
            (itemRv.adapter as? SlimAdapter)?.updateData(conditionOrderList)

            injector.visibility(
                R.id.item_tv_empty,
                if (dataSize == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            )
        }

        if (kind == 2) {
            if (itemRv.adapter == null) {
                itemRv.adapter = SlimAdapter.create().register(
                    R.layout.item_smart_order,
                    SmartOrderResponse.SmartOrderBean::class.java
                ) { data, injector ->
                    bindSmartOrderItem(this, itemRv, data, injector)
                }.attachTo(itemRv).updateData(arrayListOf<Any>())
            }

            val smartOrderList = accountData.holdAssetItem?.smartOrders ?: emptyList()
            val dataSize = smartOrderList.size
            (itemRv.adapter as? SlimAdapter)?.updateData(smartOrderList)

            injector.visibility(
                R.id.item_tv_empty,
                if (dataSize == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            )
        }

    }

    /**
     * Does nothing while the assets LiveData is still null; otherwise it reloads only the orders
     * for this fragment's kind from the current asset value.
     */
    override fun onVisibleChange(isShowing: Boolean) {
        super.onVisibleChange(isShowing)
        if (isShowing) {
            if (viewModel.assets().value != null) {
                if (kind == 1) {
                    viewModel.updateConditionOrders(viewModel.assets().value!!)
                }
                if (kind == 2) {
                    viewModel.updateSmartOrders(viewModel.assets().value!!)
                }
            }
        }

    }

    /**
     * Returns true only for account types 10, 30 and 40, and only when the feature strategy
     * supports this kind of order for market code "us", "hk" or "hs" respectively. For example, a
     * type-30 account on the smart-order tab is kept only if isSupportSmartOrder("hk") is true.
     */
    override fun filterAccount(it: AssetAccount): Boolean {
        val featureStrategy = SingleManager.getFeatureStrategy()
        if (kind == 1) {
            return when (it.getAccountType()) {
                10 -> featureStrategy.isSupportConditionOrder("us")
                30 -> featureStrategy.isSupportConditionOrder("hk")
                40 -> featureStrategy.isSupportConditionOrder("hs")
                else -> false
            }
        }

        if (kind == 2) {
            return when (it.getAccountType()) {
                10 -> featureStrategy.isSupportSmartOrder("us")
                30 -> featureStrategy.isSupportSmartOrder("hk")
                40 -> featureStrategy.isSupportSmartOrder("hs")
                else -> false
            }
        }

        // Reached only when kind is neither 1 nor 2.
        return false
    }
}
