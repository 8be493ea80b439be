/*
 * Binds each kind of search result row: symbol, OTC fund, strategy, news, live, post, user, help
 * and question beans, plus section titles, footers and spacers. The init block pairs each row
 * class with a layout and a bind method. Each bind method fills the row's views from its bean and
 * sends taps to the single Listener given to the constructor. Most text goes through highlight,
 * which colors every case-insensitive literal match of the shared searchKeyword. That field is
 * read only at bind time, so setSearchKeyword must be called before rows are bound (or bound
 * again) for a new keyword to show.
 */
package com.fentalor.stock.module.quote.search.adpter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.views.TextViewUtils
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle
import com.fentalor.stock.utils.ImageLoader as GlideImageLoader
import com.fentalor.stock.utils.HtmlText
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.YLCircleImageView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.DateUtil

import model.SearchFooter
import model.SpaceItem
import model.SearchItemData

import java.util.regex.Pattern

/**
 * One Listener instance receives every like and row tap from every row type. The keyword field is
 * shared state read by highlight during binding.
 */
class SearchResultAdapter(private val listener: Listener) : SlimAdapter() {

    // 搜索关键词
    private var searchKeyword: String? = null

    /**
     * Each register call ties one data class to a layout and a bind lambda. The footer and spacer
     * lambdas are empty, so those rows show only their static layout.
     */
    init {
        register(
            R.layout.search_footer_layout, SearchFooter::class.java
        ) { _: SearchFooter?, _: IViewInjector? -> }
        register(
            R.layout.search_item_title, SearchItemTitle::class.java
        ) { data: SearchItemTitle, injector: IViewInjector ->
            bindTitle(
                data, injector
            )
        }
        register(R.layout.search_item_symbol, SearchResponse.SymbolBean::class.java)
        { data: SearchResponse.SymbolBean, injector: IViewInjector ->
            bindSymbol(
                data, injector
            )
        }
        register(R.layout.search_item_strategy, SearchResponse.StrategyBean::class.java)
        { data: SearchResponse.StrategyBean, injector: IViewInjector ->
            bindStrategy(
                data, injector
            )
        }
        register(R.layout.search_item_etf, SearchResponse.OtcFundBean::class.java)
        { data: SearchResponse.OtcFundBean, injector: IViewInjector ->
            bindOtcFund(
                data, injector
            )
        }
        register(R.layout.search_item_news, SearchResponse.NewsBean::class.java)
        { data: SearchResponse.NewsBean, injector: IViewInjector ->
            bindNews(
                data, injector
            )
        }
        register(R.layout.search_item_live, SearchResponse.LiveBean::class.java)
        { data: SearchResponse.LiveBean, injector: IViewInjector ->
            bindLive(
                data, injector
            )
        }

        // 添加POST类型的注册
        register(R.layout.search_item_post, SearchResponse.PostBean::class.java)
        { data: SearchResponse.PostBean, injector: IViewInjector ->
            bindPost(
                data, injector
            )
        }

        // 添加USER类型的注册
        register(R.layout.search_item_user, SearchResponse.UserBean::class.java)
        { data: SearchResponse.UserBean, injector: IViewInjector ->
            bindUser(
                data, injector
            )
        }

        // 添加帮助模块的注册
        register(R.layout.search_item_help, SearchResponse.HelpBean::class.java)
        { data: SearchResponse.HelpBean, injector: IViewInjector ->
            bindHelp(
                data, injector
            )
        }

        // 添加问财的注册
        register(R.layout.search_item_question, SearchResponse.Question::class.java)
        { data: SearchResponse.Question, injector: IViewInjector ->
            bindQuestion(
                data, injector
            )
        }


        register(
            R.layout.search_item_space, SpaceItem::class.java
        ) { _: SpaceItem?, _: IViewInjector? -> }
    }


    private fun bindOtcFund(data: SearchResponse.OtcFundBean, injector: IViewInjector) {
        // Both the fund name and its symbol are run through highlight, so a keyword matching
        // either one is colored.
        injector.text(R.id.tv_etf_name, highlight(data.name))
        injector.text(R.id.tv_etf_code, highlight(data.symbol))
        injector.image(
            R.id.iv_like, if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        val typeTxt = injector.findViewById<TextView>(R.id.tv_etf_type)
        // Visibility is set in both branches so that a row bound earlier for a fund without a type
        // name does not keep its label hidden.
        if (data.getOtcFundName() == null) {
            typeTxt.visibility = View.GONE
        } else {
            typeTxt.visibility = View.VISIBLE
            typeTxt.text = data.getOtcFundName()
        }
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
        // The like tap passes the current isOpt value and the bean to the listener. The icon is
        // not changed here, so it only updates when the row is bound again with new data.
        injector.clicked(R.id.iv_like
        ) {
            listener.onLike(data.isOpt, data)
        }
    }

    private fun bindNews(data: SearchResponse.NewsBean, injector: IViewInjector) {
        injector.text(R.id.tv_news_title, highlight(data.title))
        // Source and relative publish time are joined with a middle dot. Unlike the title, this
        // line is not highlighted.
        injector.text(
            R.id.tv_news_source, "${data.source} · ${DateUtil.getNewsPublishTime(data.getTimestamp())}"
        )
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindSymbol(data: SearchResponse.SymbolBean, injector: IViewInjector) {
        injector.text(R.id.tv_stock_name, highlight(data.name))
        // Only the code line is built from two fields. When isUSStockOpt is false, symbol 00700
        // with market hk shows as 00700.HK. Highlight runs on the combined string, so a keyword
        // can also match the market suffix.
        injector.text(
            R.id.tv_stock_code,
            highlight(
                if (data.isUSStockOpt) data.symbol else "${data.symbol}.${data.market.uppercase()}"
            )
        )
        injector.image(
            R.id.iv_like, if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        injector.clicked(R.id.iv_like
        ) { listener.onLike(data.isOpt, data) }
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindQuestion(data: SearchResponse.Question, injector: IViewInjector) {
        // Question rows show only their content text, highlighted, and a whole-row tap.
        injector.text(R.id.tvContent, highlight(data.content))
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindHelp(data: SearchResponse.HelpBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlight(data.title))
        injector.text(R.id.tv_content, highlight(data.content))
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    /**
     * Returns the text as a SpannableStringBuilder with keyword matches colored. An unset keyword
     * returns the text unstyled. Empty text gives an empty builder. Any exception thrown on the
     * way yields an empty builder instead.
     */
    private fun highlight(str: String?): SpannableStringBuilder {
        return try {
            if (searchKeyword == null) {
                SpannableStringBuilder(str)
            } else if (TextUtils.isEmpty(str)) {
                SpannableStringBuilder("")
            } else {
                val builder = SpannableStringBuilder(str)
                // An empty keyword would match at every position, so the text is returned without
                // spans.
                if (TextUtils.isEmpty(searchKeyword)) {
                    return builder
                }
                // 关键词按字面匹配
                val patternContent = Pattern.quote(searchKeyword!!)
                val p = Pattern.compile(patternContent, Pattern.CASE_INSENSITIVE)
                val matcher = p.matcher(builder)
                // Every match is colored, and matches do not overlap. With keyword ab and text
                // Abcab, the spans cover [0,2) and [3,5).
                while (matcher.find()) {
                    val start = matcher.start()
                    val end = matcher.end()
                    // The span uses EXCLUSIVE_EXCLUSIVE, so text later inserted right at either
                    // edge of a match is not colored.
                    builder.setSpan(
                        ForegroundColorSpan(ResUtils.getTopColor(R.color.colorAccent)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                builder
            }
        } catch (e: Exception) {
            SpannableStringBuilder("")
        }
    }

    private fun bindStrategy(data: SearchResponse.StrategyBean, injector: IViewInjector) {
        // Strategy rows highlight both the name and the brief.
        injector.text(R.id.tv_strategy_name, highlight(data.name))
        injector.text(R.id.tv_strategy_desc, highlight(data.brief))
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindUser(data: SearchResponse.UserBean, injector: IViewInjector) {
        // The avatar loads with a placeholder drawable, which shows while the load is pending.
        injector.text(R.id.tv_user_name, highlight(data.nickname))
        val ivAvatar = injector.findViewById<ImageView>(R.id.iv_avatar)
        GlideImageLoader.loadImageWithPlaceholder(
            ivAvatar.context, data.avatar, ivAvatar, R.drawable.placeholder_avatar
        )
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindTitle(title: SearchItemTitle, injector: IViewInjector) {
        injector.text(R.id.tv_title, title.getTitle())
        // The title bean itself decides whether the next arrow is visible. The whole title row is
        // clickable and is reported like any other item.
        injector.visibility(R.id.iv_next, title.visibility())
        injector.findViewById<View>(R.id.tv_title)
        injector.itemView().setOnClickListener { listener.onItemClick(title, injector) }
    }

    private fun bindPost(data: SearchResponse.PostBean, injector: IViewInjector) {
        // 标题
        val tvTitle = injector.findViewById<TextView>(R.id.tv_title)
        // Posts of type 5 show their content as parsed HTML in the title view, capped at three
        // lines. Those posts bypass keyword highlighting and hide the separate content view. Other
        // posts show the highlighted title and content.
        if (data.postType == 5) {
            tvTitle.text = HtmlText.parse(data.content)
            TextViewUtils.limitLines(tvTitle, 3)
            injector.visibility(R.id.tv_content, View.GONE)
        } else {
            tvTitle.text = highlight(data.title)
            // The content view is made visible again in this branch because a reused row may have
            // been hidden by the type 5 branch.
            injector.visibility(R.id.tv_content, View.VISIBLE)
            injector.text(R.id.tv_content, highlight(data.content))
        }

        // 时间
        injector.text(R.id.tv_date, DateUtil.getNewsPublishTime(data.getDataStr()))
        // 姓名
        injector.text(R.id.tv_user_name, highlight(data.creatorNick))
        // 头像
        val ivAvatar = injector.findViewById<ImageView>(R.id.iv_avatar)
        GlideImageLoader.loadImageWithPlaceholder(
            ivAvatar.context, data.creatorAvatar, ivAvatar, R.drawable.placeholder_avatar
        )

        // 添加点击事件
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    /**
     * 直播
     *
     * @param data
     * @param injector
     */
    private fun bindLive(data: SearchResponse.LiveBean, injector: IViewInjector) {
        // Title and speaker name are highlighted. The auth badge appears only when authUser is
        // true.
        injector.text(R.id.tv_title, highlight(data.title))
        injector.text(R.id.tv_user_name, highlight(data.speakerName))
        injector.visibility(R.id.iv_auth, if (data.authUser) View.VISIBLE else View.GONE)
        injector.text(R.id.tv_date, DateUtil.getNewsPublishTime(data.getDataStr()))

        val ivCover = injector.findViewById<YLCircleImageView>(R.id.iv_live_cover)
        val ivAvatar = injector.findViewById<ImageView>(R.id.iv_avatar)

        //-----------------加载封面------------------//
        ivCover.setCircle(true)
        GlideImageLoader.loadImageWithDrawableRes(
            ivCover.context, data.coverImg, R.drawable.placeholder_disscuss_white, ivCover
        )
        GlideImageLoader.loadImageWithPlaceholder(
            ivAvatar.context, data.speakerAvatar, ivAvatar, R.drawable.placeholder_avatar
        )
        //------------------直播状态--------------------//
        val liveStateLayout = injector.findViewById<LinearLayout>(R.id.ll_live_state)
        val tvState = injector.findViewById<TextView>(R.id.tv_state)
        // The state badge is reset to visible before the status switch. Without this, a row hidden
        // by the else branch would stay hidden when reused for a known status.
        liveStateLayout.visibility = View.VISIBLE

        // Status codes map to badge text and background: 1 preview, 2 and 3 playing, 4 finished,
        // and 5 playback. Any other value hides the badge.
        when (data.liveStatus) {
            1 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResUtils.getTopString(R.string.live_preview)
                liveStateLayout.setBackgroundResource(R.drawable.bg_announce_tag)
            }

            5 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResUtils.getTopString(R.string.playback)
                liveStateLayout.setBackgroundResource(R.drawable.bg_feed_play_back)
            }

            4 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResUtils.getTopString(R.string.live_finish)
                liveStateLayout.setBackgroundResource(R.drawable.bg_feed_play_back)
            }

            2, 3 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResUtils.getTopString(R.string.playing)
                liveStateLayout.setBackgroundResource(R.drawable.bg_playing_tag)
            }
            else -> {
                liveStateLayout.visibility = View.GONE
            }
        }

        //--------------直播时长-----------------//
        val tvDuration = injector.findViewById<TextView>(R.id.tv_live_duration)
        // Duration text is shown only for status 5, the playback case.
        if (data.liveStatus == 5) {
            tvDuration.visibility = View.VISIBLE
            tvDuration.text = data.getDurationText()
        } else {
            tvDuration.visibility = View.GONE
        }

        //--------直播播放动画---------//
        val animationView = injector.findViewById<LottieAnimationView>(R.id.lottie_play)
        // The Lottie animation plays only for statuses 2 and 3, the same ones labeled as playing.
        // For other statuses it is hidden and cancelled, so a reused row does not keep animating.
        if (data.liveStatus == 2) {
            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
        } else if (data.liveStatus == 3) {
            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
        } else {
            animationView.visibility = View.GONE
            animationView.cancelAnimation()
        }

        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    /**
     * Callbacks for row interaction. Every bean bound here is handed over as SearchItemData, so
     * the receiver must check the concrete type.
     */
    interface Listener {
        /**
         * 点击点赞
         *
         * @param data 数据
         * @param isLike 是否选中
         */
        fun onLike(isLike: Boolean, data: SearchItemData)

        /**
         * 点击条目
         *
         * @param injector holder注入
         */
        fun onItemClick(data: SearchItemData, injector: IViewInjector)
    }

    /**
     * 设置搜索关键词
     * @param keyword 关键词
     */
    fun setSearchKeyword(keyword: String?) {
        // This only stores the keyword; rows already on screen keep their old spans until they are
        // bound again.
        searchKeyword = keyword
    }
}
