package com.fentalor.stock.module.trade

import com.fentalor.stock.databinding.FragmentTradeOrderSimpleBinding

/**
 * The order screen's fragment: the order form of BaseTradeOrderFragment above the screen's tabs.
 */
class TradeOrderSimpleFragment : BaseTradeOrderFragment<FragmentTradeOrderSimpleBinding>() {

    override fun initContent() {
        binding = mViewBinding.layoutTradeOrder
        appBarLayout = mViewBinding.appBarLayout
        collapsingToolbar = mViewBinding.collapsingToolbar
        scrollView = mViewBinding.scrollView
        tabLayout = mViewBinding.tabLayout
        viewPager = mViewBinding.viewPager
        binding.btnBuy.setOnClickListener { onBuyClick() }
    }
}
