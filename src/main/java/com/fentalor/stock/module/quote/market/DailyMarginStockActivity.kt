/*
 * Hosts the daily margin stock screen: a notice marquee, a promotional banner and two tabbed
 * lists, one for "hk" and one for "us". start() passes the market as an extra, and initBaseView()
 * wires every view before calling loadBanners() last. The network reply reaches updateBanners(),
 * which refills the banners list that the banner view already holds. The banner is hidden only
 * when there is nothing to show.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.api.IPOLoader
import com.fentalor.stock.module.quote.api.bean.BannerData
import com.fentalor.stock.module.quote.api.response.BannerResponse
import com.fentalor.stock.utils.ImageLoader as GlideImageLoader
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.banner.CustomBanner
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.bean.MessageStrategy
import com.yx.basic.model.http.api.user.response.MessageResponse
import com.yx.basic.model.http.engine.base.BaseResponse

/**
 * 每日保證金交易股名單
 */
class DailyMarginStockActivity : BaseBindActivity<ActivityDailyMarginStockBinding>() {

    companion object {

        private const val KEY_MARKET = "key_market"

        @JvmStatic
        fun start(context: Context, market: String) {
            val intent = Intent(context, DailyMarginStockActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            context.startActivity(intent)
        }

    }

    private val market by lazy { intent.getStringExtra(KEY_MARKET) ?: "hk" }

    private val bannerView by lazy { findViewById<CustomBanner>(R.id.banner) }

    private val banners = ArrayList<BannerData>()

    override fun initBaseView() {
        super.initBaseView()
        bannerView.setPages(BannerImageLoader(), banners)
        bannerView.setOnPageStateChangeListener(object : CustomBanner.OnPageStateChangeListener<BannerData> {
            override fun onPageSelected(position: Int, t: BannerData?) {

            }

            // Opens the clicked banner's target by passing its newsJumpType, stepUrl and newsId to
            // MarketUiUtils.
            override fun onPageClick(position: Int, t: BannerData) {
                MarketUiUtils.showBanner(
                    this@DailyMarginStockActivity,
                    t.newsJumpType,
                    t.stepUrl,
                    t.newsId
                )
            }
        })

        //初始化顶部跑马灯
        val data = MessageResponse.ResponseMessage()
        data.content = ResUtils.getTopString(R.string.daily_margin_stock_tips)
        val strategy = MessageStrategy()
        strategy.clickClose = 0
        strategy.clickResult = 1
        // When Global.getAppLangType() returns 3, the marquee allows 6 lines instead of 2.
        strategy.maxLine = if (Global.getAppLangType() == 3) 6 else 2
        data.customContent = strategy
        mViewBinding.marqueeView.setMarqueeDatasList(listOf(data))
        mViewBinding.marqueeView.setBackgroundResource(R.color.notification_bar_bg_color)

        mViewBinding.viewPager.adapter = FragmentAdapter(
            supportFragmentManager, listOf(
                DailyMarginStockFragment.newInstance("hk"),
                DailyMarginStockFragment.newInstance("us")
            )
        )
        mViewBinding.tabLayout.setViewPager(
            mViewBinding.viewPager, arrayOf(
                ResUtils.getTopString(R.string.hk_stock),
                ResUtils.getTopString(R.string.us_stock)
            )
        )
        mViewBinding.tabLayout.currentTab = if (market == "hk") 0 else 1

        loadBanners()
    }

    /**
     * 拉取banner
     */
    private fun loadBanners() {
        // bindToLifecycle() ties the request to the activity lifecycle.
        IPOLoader().getBanner(114)
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<BannerResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (banners.isEmpty()) {
                        bannerView.visibility = View.GONE
                    }
                }

                override fun onNext(baseResponse: BaseResponse<BannerResponse>) {
                    super.onNext(baseResponse)
                    // An unsuccessful response or null data falls through to the same empty check
                    // as onError().
                    if (baseResponse.isSuccess) {
                        val data = baseResponse.data as BannerResponse?
                        if (data != null) {
                            updateBanners(data.bannerList)
                            return
                        }
                    }
                    if (banners.isEmpty()) {
                        bannerView.visibility = View.GONE
                    }
                }
            })
    }

    private fun updateBanners(list: List<BannerData>?) {
        // A null or empty list hides the banner but leaves the previous entries in banners.
        if (list.isNullOrEmpty()) {
            bannerView.visibility = View.GONE
        } else {
            bannerView.visibility = View.VISIBLE
            banners.clear()
            banners.addAll(list)

            // With one banner, auto-turning, swiping and the indicator are all turned off. With
            // two or more, turning starts with an interval argument of 3000.
            if (banners.size == 1) {
                bannerView.stopTurning()
                bannerView.setScroll(false)
                bannerView.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE)
            } else {
                bannerView.startTurning(3000)
                bannerView.setScroll(true)
                bannerView.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY)
            }
            // Runs after the list has been refilled, so the view rebuilds its pages from the new
            // entries.
            bannerView.notifyDataSetChanged()
        }
    }

    /**
     * createView() makes a plain ImageView, and bindView() loads pictureUrl into it with a
     * placeholder. The cast in bindView() relies on createView() having produced that ImageView.
     */
    private class BannerImageLoader : CustomBanner.PageCreator<BannerData> {
        override fun createView(context: Context?, position: Int): View {
            return ImageView(context)
        }

        override fun bindView(
            context: Context?,
            view: View?,
            position: Int,
            t: BannerData?
        ) {
            GlideImageLoader.loadImage(
                context, t?.pictureUrl, R.drawable.banner_placeholder_4_1,
                view as ImageView
            )
        }

    }
}
