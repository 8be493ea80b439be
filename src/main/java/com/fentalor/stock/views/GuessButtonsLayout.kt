/*
 * Builds a two-button rise/fall guess bar and keeps its labels, text colours and left icons in
 * step with the user's pick. The constructor inflates and binds the views, sets both backgrounds
 * and calls guessStateChanged(null), so the bar starts in the unpicked state. Each colour and
 * drawable is a lazy value chosen by isGreen when it is first used, so a later change to the
 * user's line colour setting does not reach an existing instance. Callers attach click handlers
 * with the two setters and call guessStateChanged again whenever the pick changes.
 */
package com.fentalor.stock.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutGuessButtonsBinding
import com.fentalor.stock.utils.DensityUtil
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.common.SingleManager

class GuessButtonsLayout: LinearLayout {
    constructor(context: Context) : this(context,null)
    constructor(context: Context,attrs: AttributeSet?):this(context, attrs,  0)
    /**
     * Binding must follow inflation because bind looks up the children that were just added to
     * this view, and the two lazy backgrounds are first resolved here.
     */
    constructor(context: Context,attrs: AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        View.inflate(context, R.layout.layout_guess_buttons, this)
        mViewBinding = LayoutGuessButtonsBinding.bind(this)
        mViewBinding.layoutGuessRise.background = riseBgDrawable
        mViewBinding.layoutGuessFall.background = fallBgDrawable
        guessStateChanged(null)
    }

    /**
     * True only when the user's lineColorHk equals 2; it is read again on each access, but the
     * lazy values below keep whatever it was at their first use.
     */
    private val isGreen: Boolean
        get() = SingleManager.getUserInfo().lineColorHk == 2

    private val riseIconDrawable by lazy {
        if (isGreen) {
            ResUtils.getTopDrawable(R.drawable.ic_pick_rise_green)
        } else {
            ResUtils.getTopDrawable(R.drawable.ic_guess_rise_red)
        }
    }

    private val fallIconDrawable by lazy {
        if (isGreen) {
            ResUtils.getTopDrawable(R.drawable.ic_guess_fall_green)
        } else {
            ResUtils.getTopDrawable(R.drawable.ic_guess_fall_green)
        }
    }

    private val riseBgDrawable: Drawable by lazy {
        if (isGreen) {
            ResUtils.getTopDrawable(R.drawable.bg_vote_left_green)
        } else {
            ResUtils.getTopDrawable(R.drawable.bg_vote_left_red)
        }
    }
    private val fallBgDrawable : Drawable by lazy {
        if (isGreen) {
            ResUtils.getTopDrawable(R.drawable.bg_vote_right_red)
        } else {
            ResUtils.getTopDrawable(R.drawable.bg_vote_right_green)
        }
    }

    private val textRiseColor by lazy{
        if(isGreen){
            ResUtils.getTopColor(R.color.danmaku_pick_rise_color)
        }else{
            ResUtils.getTopColor(R.color.danmaku_pick_fall_color)
        }
    }

    private val textFallColor by lazy{
        if(isGreen){
            ResUtils.getTopColor(R.color.danmaku_pick_fall_color)
        }else{
            ResUtils.getTopColor(R.color.danmaku_pick_rise_color)
        }
    }

    val mViewBinding: LayoutGuessButtonsBinding

    /**
     * Each call replaces the earlier listener on the fall container, and the callback receives
     * that container view rather than the inner text.
     */
    fun setFallOnClickListener(onClickListener: OnClickListener) {
        mViewBinding.layoutGuessFall.setOnClickListener {
            onClickListener.onClick(it)
        }
    }
    fun setRiseOnClickListener(onClickListener : OnClickListener){
        mViewBinding.layoutGuessRise.setOnClickListener {
            onClickListener.onClick(it)
        }
    }
    /**
     * Re-applies both text colours and icon tints on every call, then sets the labels and icons
     * from volLevel; the null passed from the constructor lands in the else branch, which shows
     * both plain labels with 12dp icons. setTint changes the shared lazy drawables, so every
     * branch reuses the same tinted instances.
     */
    fun guessStateChanged(volLevel: Int?) {
        mViewBinding.tvGuessRise.setTextColor(textRiseColor)
        mViewBinding.tvGuessFall.setTextColor(textFallColor)
        riseIconDrawable.setTint(MarketUiUtils.getFallColor())
        fallIconDrawable.setTint(MarketUiUtils.getRiseColor())
        // 1: rise picked, 0: fall picked, anything else: nothing picked
        when (volLevel) {
            // Example: volLevel 1 switches the rise label to its checked string and clears its
            // icon by passing null with zero size, while the fall side keeps its plain label and
            // its 12dp icon.
            1 -> {
                mViewBinding.tvGuessRise.text = ResUtils.getTopString(R.string.guess_rise_checked)
                mViewBinding.tvGuessFall.text = ResUtils.getTopString(R.string.guess_fall)
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessRise, null, DensityUtil.dp2px(0f), DensityUtil.dp2px(0f))
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessFall, fallIconDrawable, DensityUtil.dp2px(12f), DensityUtil.dp2px(12f))
            }
            0 -> {
                mViewBinding.tvGuessRise.text = ResUtils.getTopString(R.string.guess_rise)
                mViewBinding.tvGuessFall.text = ResUtils.getTopString(R.string.guess_fall_checked)
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessRise, riseIconDrawable, DensityUtil.dp2px(12f), DensityUtil.dp2px(12f))
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessFall, null, DensityUtil.dp2px(0f), DensityUtil.dp2px(0f))
            }
            else -> {
                mViewBinding.tvGuessRise.text = ResUtils.getTopString(R.string.guess_rise)
                mViewBinding.tvGuessFall.text = ResUtils.getTopString(R.string.guess_fall)
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessRise, riseIconDrawable, DensityUtil.dp2px(12f), DensityUtil.dp2px(12f))
                ResUtils.setLeftDrawable(context,mViewBinding.tvGuessFall, fallIconDrawable, DensityUtil.dp2px(12f), DensityUtil.dp2px(12f))
            }
        }
    }

}
