/*
 * Builds and wires the trading screen's dialogs and the checks that run before them. It filters
 * price input, decides whether a limit price crosses the latest quote and shows that warning,
 * builds follow-price options from a quote, and shows an order-validity date picker and the order
 * confirmation sheet. It also runs pre-trade eligibility checks for the hk BCAN statement and for
 * SPAC trading. Per-user switches live in SharedPrefsUtils under a fixed prefix plus a user id.
 * checkBcanBeforeTrade and recheckBcanStatement share tradeFlag, so they must run in that order
 * around the statement page. Results reach callers only through the callbacks they pass in.
 */
package trade.order.dialog

import android.app.Activity
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import callback.InvokeCallback
import callbacks.ResultCallback
import callbacks.StringCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.OrderTypePopup.OrderType
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.LimitDatePickView
import com.fentalor.stock.views.dialog.YXDialog
import com.jakewharton.rxbinding4.view.clicks
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.max
import formatter.QuoteFormatter
import stalls.StallItem

/**
 * The abstract class has no members of its own. It serves only as the namespace for its companion
 * object and nested types, and is never instantiated in this code.
 */
abstract class TradeDialogs {
    companion object OrderDialogHelper {
        /**
         * Process-wide and not persisted. It is true only between checkBcanBeforeTrade opening the
         * statement page and the next recheckBcanStatement call. Both methods reset it to false
         * before doing anything else.
         */
        private var tradeFlag = false
        /**
         * Private and never reassigned in this class, so it stays true. The hk prompt in
         * checkBcanBeforeTrade therefore depends only on the market and the user's agreement
         * state.
         */
        private var bcanFlag = true

        // Accepts at most 7 integer digits and up to [digit] decimal places
        fun handleOrderDialogPriceFilters(
            digit : Int = 3
        ) : Array<InputFilter> {
            // The filter rebuilds the whole text as it would look after the edit, with dest's
            // [dStart, dEnd) replaced by source, and tests that string rather than the inserted
            // characters alone. Returning null accepts the edit as typed. With digit = 3, "12.345"
            // and "12." pass, while "12.3456", "01" and an eight-digit integer part are rejected.
            val filter: InputFilter =
                InputFilter { source, start, end, dest, dStart, dEnd ->
                    val destPre = dest.subSequence(0, dStart)
                    val destEnd = dest.subSequence(dEnd, dest.length)
                    val newStr = "" + destPre + source + destEnd
                    // The pattern allows either 0 or a number with up to seven integer digits and
                    // no leading zero. A trailing dot with no decimals yet is allowed, but the
                    // empty string never matches, which is why deletions need the special case
                    // below.
                    val pattern = String.format(
                        Locale.CHINA, "^([1-9]\\d{0,6}|0)(\\.\\d{0,%d})?$", digit
                    )
                    val matched: Boolean = Pattern.matches(pattern, newStr)
                    if (!matched) {
                        // An empty source means a deletion. If the result would be invalid and
                        // dest has more than one character, the first deleted character is
                        // returned, so the deletion is refused. Deleting "1" from "1.5" gives
                        // ".5", which fails, so "1" is put back. Selecting all of "1.5" and
                        // deleting leaves "1". A one-character field such as "7" can still be
                        // cleared, because "" is returned.
                        if (source == null || source.length == 0) {
                            if (dest.length > 1) {
                                return@InputFilter dest.subSequence(dStart, dStart + 1)
                            }
                            return@InputFilter ""
                        }
                        // An invalid insertion or paste is dropped whole by returning "", so the
                        // field keeps its previous text.
                        return@InputFilter ""
                    }
                    null
                }
            return arrayOf(filter)
        }

        fun shouldShowBestPriceTip(entrustSide: String, priceText: String, info: QuoteInfo?): Boolean {
            // These keys match the ones showBestPriceDialog writes, so its checkbox switches this
            // check off per side and per user uuid.
            val key = if (entrustSide == "B") {
                "key_user_trade_buy_best_price" + SingleManager.getUserInfo().getUuid()
            } else {
                "key_user_trade_sell_best_price" + SingleManager.getUserInfo().getUuid()
            }
            val notTipLater = SharedPrefsUtils.getTools().getBoolean(key)
            if (notTipLater || info == null) {
                return false
            }
            // During simple-quote hours the latest price comes from the simple quote. Otherwise it
            // comes from quote_data, and a missing quote_data means no tip.
            val latestPrice = if (info.isSimpleQuoteHours()) {
                info.getSimple_quote().getNow()
            } else {
                if (info.getQuote_data() == null) {
                    return false
                }
                info.getQuote_data().getNow()
            }

            if (TextUtils.isEmpty(priceText)) {
                return false
            }
            val curPrice = priceText.toDouble()
            if (entrustSide == "B") {
                return curPrice > latestPrice
            }
            return entrustSide == "S" && curPrice < latestPrice
        }

        /**
         * Sets up the warning text for the side, treating anything other than "B" as a sell. If
         * the dialog cannot be created, the method returns and the callback never runs. Cancel
         * only dismisses, so no preference is saved and the order step is not continued.
         */
        fun showBestPriceDialog(
            activity: Activity, entrustSide: String, callback: InvokeCallback
        ) {
            val dialog = Tip.createDialogFromLayout(activity, R.layout.best_price_tip_dialog, false)
                ?: return
            val tv = dialog.getView<TextView>(R.id.best_price_tip_tv)
            val who: String
            if (entrustSide == "B") {
                tv.setText(R.string.trading_buy_up_best_price)
                who = "key_user_trade_buy_best_price" + SingleManager.getUserInfo().getUuid()
            } else {
                tv.setText(R.string.trading_sell_down_best_price)
                who = "key_user_trade_sell_best_price" + SingleManager.getUserInfo().getUuid()
            }
            val cancelBtn = dialog.getView<View>(R.id.cancel_tv)
            cancelBtn.setOnClickListener {
                dialog.dismiss()
            }
            val confirmBtn = dialog.getView<View>(R.id.confirm_tv)
            confirmBtn.setOnClickListener {
                val cb = dialog.getView<CheckBox>(R.id.not_tip_later_cb)
                // Stores the box's current state under the same key shouldShowBestPriceTip reads.
                // Confirming with the box unchecked writes false, so the tip keeps appearing. The
                // callback runs before the dialog is dismissed.
                SharedPrefsUtils.getTools().saveBoolean(who, cb.isChecked)
                callback.invoke()
                dialog.dismiss()
            }
        }

        /**
         * Returns the global quotesBmpUpgradePrice as it is, including an empty string. The fixed
         * fallback is used only when the setting is null.
         */
        fun getBmpUpgradePrice(): String {
            val quotesBmpUpgradePrice = GlobalSettingManager.get().quotesBmpUpgradePrice
            return if (quotesBmpUpgradePrice != null) {
                quotesBmpUpgradePrice
            } else {
                // 也可以 报错误 或者 抛异常
                "49"
            }
        }

        /**
         * Returns null when the stock or its market is missing or empty, or when the user's quote
         * permission for that market is 0, 1 or 6. Otherwise it returns exactly three unselected
         * items, in the order FollowBid1, FollowAsk1, FollowMarket. Each label is the localized
         * title, a space, then the price from PriceTextFormatter.formatPrice(price, 3) drawn at
         * 12dp.
         */
        fun generateFollowBidAskPriceType(
            stock: Stock?, info: QuoteInfo?
        ): List<PriceTypeItem>? {
            val market = stock?.market
            if (market.isNullOrEmpty()) {
                return null
            }
            val maxQuotePermission = SingleManager.getUserInfo().getQuotePermission(market)
            if (maxQuotePermission == 0 || maxQuotePermission == 1 || maxQuotePermission == 6) {
                return null
            }
            val priceTypeItems: MutableList<PriceTypeItem> = ArrayList()
            val priceBid = getRealPriceBid(info)
            val spBid = SpannableStringBuilder()
            spBid.append(ResourceStrings.getTopString(R.string.follow_bid_price_title)).append(" ")
            // Kotlin evaluates the arguments left to right, so the start index is taken before the
            // price is appended, and the end is the length after append. The span therefore covers
            // exactly the price text. With a title "Bid" plus a space (length 4) and a 6-character
            // price, the span is [4, 10). Swapping these arguments would break the span.
            spBid.setSpan(
                AbsoluteSizeSpan(12, true),
                spBid.length,
                spBid.append(PriceTextFormatter.formatPrice(priceBid, 3))
                    .length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // SpannedString copies the builder's text and spans into an immutable value, so the
            // item no longer depends on spBid.
            priceTypeItems.add(PriceTypeItem(PriceType.FollowBid1, SpannedString(spBid), false))
            val priceAsk = getRealPriceAsk(info)
            val spAsk = SpannableStringBuilder()
            spAsk.append(ResourceStrings.getTopString(R.string.follow_ask_price_title)).append(" ")
            spAsk.setSpan(
                AbsoluteSizeSpan(12, true),
                spAsk.length,
                spAsk.append(PriceTextFormatter.formatPrice(priceAsk, 3))
                    .length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            priceTypeItems.add(PriceTypeItem(PriceType.FollowAsk1, SpannedString(spAsk), false))
            // run only scopes the local names of the third item and has no other effect.
            run {
                val priceMarket = getRealPriceNow(info)
                val spNow = SpannableStringBuilder()
                spNow.append(ResourceStrings.getTopString(R.string.follow_latest_price_title))
                    .append(" ")
                spNow.setSpan(
                    AbsoluteSizeSpan(12, true),
                    spNow.length,
                    spNow.append(PriceTextFormatter.formatPrice(priceMarket, 3))
                        .length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                priceTypeItems.add(PriceTypeItem(PriceType.FollowMarket, SpannedString(spNow), false))
            }
            return priceTypeItems
        }

        /**
         * Shows a bottom-anchored picker whose range starts tomorrow and ends max(validDays - 2,
         * 0) days after that. With validDays = 30, the last pickable day is tomorrow plus 28,
         * which is 29 days from today. With validDays of 2 or less, only tomorrow can be picked.
         * cDate, if non-empty, must be yyyy-MM-dd, and the callback receives the picked date in
         * that same format.
         */
        fun showValidDateSelectDialog(
            activity: Activity,
            cDate: String,
            validDays: Int,
            callback: StringCallback
        ) {
            val dialog = YXDialog.newBuilder(activity).contentLayout(R.layout.order_valid_date_selector)
                .cancelable(true).build()
            // window!! throws if the dialog has no window. The attributes object is edited in
            // place before show() is called.
            val window = dialog.window!!
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.windowAnimations = R.style.bottom_dialog_anim_style
            dialog.window!!.setGravity(Gravity.BOTTOM)
            val datePickView: LimitDatePickView = dialog.findViewById(R.id.date_picker_view)
            // selectable range starts tomorrow
            val minDate = DateUtil.plusDate(1, Date())
            datePickView.setMinAndMaxDate(
                minDate,
                DateUtil.generateDate(DateUtil.getPlusDay(max(validDays - 2, 0), minDate), "yyyyMMddHHmmss")
            )
            datePickView.setCyclic(false)
            if (!TextUtils.isEmpty(cDate)) {
                datePickView.setCurrentDate(DateUtil.generateDate2(cDate, "yyyy-MM-dd"))
            }
            datePickView.setItemStyle(
                ResourceStrings.getColorStateList(activity, R.color.selector_textcolor_date_dark),
                14,
                ResourceStrings.getTopColor(R.color.dividerColor)
            )
            dialog.findViewById<View>(R.id.cancel_tv).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.confirm_tv).setOnClickListener {
                val date: String = DateUtil.formatDate(datePickView.currentDate, "yyyy-MM-dd")
                callback.invoke(date)
                dialog.dismiss()
            }
            dialog.show()
        }

        /**
         * Fills the confirmation sheet from values the caller has already formatted as strings. It
         * computes and validates nothing. Showing the dialog is left to whatever
         * Tip.createDialogFromLayout does, and the method returns silently if the dialog or its
         * window is null. Only the confirm button reaches onConfirmClick.
         */
        fun showOrderConfirmDialog(
            activity: Activity,
            entrustSide: String,
            mStock: Stock,
            showPreAfter: Boolean,
            allowPreAfter: Boolean,
            mOrderType: OrderType,
            mOrderSmartPriceType: PriceTypeSelector.PriceTypeItem,
            tradeLimitState: InputHelper.TradeLimitState?,
            price: String,
            triggerPrice: String,
            triggerCondition: String,
            stopSurplusTriggerPrice: String,
            stopLossTriggerPrice: String,
            count: String,
            totalPrice: String,
            currencyType: String,
            quickFlag: Boolean,
            isAfterRegular: Boolean,
            expiryDateBean: ExpiryDatePopup.ExpiryOption,
            expiryDate: String,
            isTotalAmountMode: Boolean,
            dailyMarginMoney: String,
            initDailyMarginMoney: String,
            onConfirmClick: ResultCallback
        ) {
            // The id is drawn before the null checks, so a call that returns early still consumes
            // one. Every confirm from this dialog carries the same id.
            val nextId: Long = SingleManager.getSnowflakeIdTools().nextId()
            val dialog = Tip.createDialogFromLayout(activity, R.layout.order_confrim_dialog, true)
                ?: return
            val dialogWindow = dialog.getWindow() ?: return
            val linearParams: WindowManager.LayoutParams = dialogWindow.getAttributes()
            linearParams.width = WindowManager.LayoutParams.MATCH_PARENT
            linearParams.windowAnimations = R.style.bottom_dialog_anim_style
            dialogWindow.setGravity(Gravity.BOTTOM)

            val tvTitle = dialog.findViewById<TextView>(R.id.title_tv)
            val tvStockType = dialog.findViewById<TextView>(R.id.dialog_stock_type_tv)
            val tvStockName = dialog.findViewById<TextView>(R.id.dialog_stock_name_tv)
            val tvTitlePreAfter = dialog.findViewById<TextView>(R.id.tv_title_pre_after)
            val dialogLayoutSubOrderType = dialog.findViewById<View>(R.id.dialog_layout_sub_order_type)
            val tvOrderPriceTitle = dialog.findViewById<TextView>(R.id.order_price_title_tv)
            val tvTradeTip1 = dialog.findViewById<TextView>(R.id.trade_tip1)
            // A condition order changes the sheet title and reveals the sub-order-type row. Other
            // orders keep the layout's defaults.
            if (mOrderType.isConditionOrder) {
                tvTitle.setText(R.string.confirm_condition_order)
                dialogLayoutSubOrderType.visibility = View.VISIBLE
            }
            // The market comparison ignores case. An option shows only its name, a crypto coin
            // only its code, and anything else shows "name (code)".
            if ("usoption".equals(mStock.getMarket(), true)) {
                tvStockType.text = ResourceStrings.getTopString(R.string.option_name)
                tvStockName.text = mStock.getName()
            } else if (mStock.isCryptosCoin) {
                tvStockType.text = ResourceStrings.getTopString(R.string.cryptos_product_name)
                tvStockName.text = mStock.getCode()
            } else {
                tvStockType.text = ResourceStrings.getTopString(R.string.stock_symbol)
                tvStockName.text = String.format("%s (%s)", mStock.getName(), mStock.getCode())
            }
            val tvOrderType = dialog.findViewById<TextView>(R.id.dialog_order_type_tv)
            val tvSubOrderType = dialog.findViewById<TextView>(R.id.dialog_sub_order_type_tv)
            // For a buy, a condition order takes its title from ofConditionCode and keeps the
            // default colour. A smart order takes its title from ofKey. A regular order inserts
            // its title into buy_str, or into short_buy_str when isAfterRegular is set and the
            // stock is a US stock. The sub-order text always uses buy_str with the localized
            // title. The sell branch mirrors this but uses mOrderType.title directly. Any other
            // side leaves both texts at their layout defaults.
            if ("B" == entrustSide) {
                if (mOrderType.isConditionOrder) {
                    tvOrderType.text = OrderType.ofConditionCode(mOrderType.code).title
                } else if (mOrderType.isSmartOrder) {
                    tvOrderType.text = OrderType.ofKey(mOrderType.key).title
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.buy))
                } else {
                    if (isAfterRegular && mStock.isUSStock) {
                        tvOrderType.text =
                            String.format(activity.getString(R.string.short_buy_str), mOrderType.title)
                    } else {
                        tvOrderType.text =
                            String.format(activity.getString(R.string.buy_str), mOrderType.title)
                    }
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.buy))
                }
                tvSubOrderType.text =
                    String.format(activity.getString(R.string.buy_str), mOrderType.localizedTitle)
                tvSubOrderType.setTextColor(activity.resources.getColor(R.color.buy))
            } else if ("S" == entrustSide) {
                if (mOrderType.isConditionOrder) {
                    tvOrderType.text = mOrderType.title
                } else if (mOrderType.isSmartOrder) {
                    tvOrderType.text = mOrderType.title
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.sell))
                } else {
                    if (isAfterRegular && mStock.isUSStock) {
                        tvOrderType.text =
                            String.format(
                                activity.getString(R.string.short_sale_str), mOrderType.title
                            )
                    } else {
                        tvOrderType.text =
                            String.format(
                                activity.getString(R.string.sale_str), mOrderType.title
                            )
                    }
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.sell))
                }
                tvSubOrderType.text =
                    String.format(activity.getString(R.string.sale_str), mOrderType.localizedTitle)
                tvSubOrderType.setTextColor(activity.resources.getColor(R.color.sell))
            }
            // The pre/after row appears only when showPreAfter is true. Its value shows allow or
            // not allow, and the row title depends on the ORDER_BAN_AFTER_LIMIT_US feature.
            if (showPreAfter) {
                val tvAllowPreAfter = dialog.getView<View>(R.id.allow_pre_after_layout)
                tvAllowPreAfter.visibility = View.VISIBLE
                val dialogAllowPreAfter = dialog.getView<View>(R.id.dialog_allow_pre_after) as TextView
                val tvAllowPreAfterRes =
                    if (allowPreAfter) R.string.allow else R.string.not_allow
                dialogAllowPreAfter.setText(tvAllowPreAfterRes)
                if (FeatureChecker.isEnabled(Feature.ORDER_BAN_AFTER_LIMIT_US)) {
                    tvTitlePreAfter.setText(R.string.pre_market_trading)
                } else {
                    tvTitlePreAfter.setText(R.string.pre_after_stall)
                }
            }
            val layout_entrust_price = dialog.getView<View>(R.id.order_price_layout)
            val tvEntrustPrice = dialog.findViewById<TextView>(R.id.dialog_entrust_price_tv)
            val tvOrderMoney = dialog.findViewById<TextView>(R.id.dialog_order_money)
            val tvTradeTip3 = dialog.findViewById<TextView>(R.id.trade_tip3)
            val layoutEntrustAmount = dialog.findViewById<View>(R.id.layout_entrust_amount)

            // An "AMO" order hides the amount row. The final branch below also hides the
            // order_price_layout row for it.
            layoutEntrustAmount.visibility = if(mOrderType.key == "AMO") View.GONE else View.VISIBLE

            // "AM" shows dimmed "--" for both price and money. "MKT" shows the market-price label,
            // with the order_price_layout row visible only in total-amount mode. A smart order
            // whose price type key is "6" shows price and total. Any other smart order shows the
            // raw price and hides the row, leaving tvOrderMoney at its layout text. Values are
            // joined with no separator, so "10.5" and "USD" become "10.5USD".
            if ("AM" == mOrderType.key) {
                tvEntrustPrice.text = "--"
                tvOrderMoney.text = "--"
                tvEntrustPrice.setTextColor(
                    ResourceStrings.getTopColor(R.color.informationTextColorHalf)
                )
                tvOrderMoney.setTextColor(
                    ResourceStrings.getTopColor(R.color.informationTextColorHalf)
                )
            } else if ("MKT" == mOrderType.key) {
                tvEntrustPrice.setText(R.string.market_price)
                tvOrderMoney.text = String.format("%s%s", totalPrice, currencyType)
                layout_entrust_price.visibility = if (isTotalAmountMode) View.VISIBLE else View.GONE
            } else if (mOrderType.isSmartOrder) {
                if ("6" == mOrderSmartPriceType.key) {
                    tvEntrustPrice.text = String.format("%s%s", price, currencyType)
                    tvOrderMoney.text = String.format("%s%s", totalPrice, currencyType)
                } else {
                    tvEntrustPrice.text = price
                    layout_entrust_price.visibility = View.GONE
                }
            } else {
                tvEntrustPrice.text = String.format("%s%s", price, currencyType)
                tvOrderMoney.text = String.format("%s%s", totalPrice, currencyType)
                layout_entrust_price.visibility = if(mOrderType.key  == "AMO") View.GONE else View.VISIBLE
            }

            // The third trade tip is shown only outside the isAfterRegular case.
            ViewVisibilityUtils.setVisible(tvTradeTip3, !isAfterRegular)
            val tvEntrustCount = dialog.findViewById<TextView>(R.id.dialog_entrust_count_tv)
            // Each choice is a format string with one %s for the count. For a crypto coin it is
            // built as "%s" plus the coin name, so the coin name follows the amount. The count
            // goes through Utils.addCommaForNumStr before formatting.
            val entrustCountText: String = if ("usoption".equals(mStock.getMarket(), true)) {
                activity.getString(R.string.option_trade_unit2)
            } else if (mStock.isCryptosCoin) {
                "%s" + mStock.getName()
            } else {
                activity.getString(R.string.stock_unit_str)
            }
            tvEntrustCount.text = String.format(entrustCountText, Utils.addCommaForNumStr(count))
            val dialogLayoutValidDate = dialog.findViewById<View>(R.id.valid_date_layout)
            val dialogValidDateType = dialog.findViewById<TextView>(R.id.expiry_date_type_tv)
            val dialogValidDate = dialog.findViewById<TextView>(R.id.valid_date_tv)
            // The valid-date row is visible only when the expiry option value is "GTD". Its label
            // and date text are set either way.
            dialogLayoutValidDate.visibility = if ("GTD" == expiryDateBean.value) View.VISIBLE else View.GONE
            dialogValidDate.text = expiryDate
            dialogValidDateType.text = expiryDateBean.label

            val layoutTriggerPrice = dialog.findViewById<View>(R.id.layout_trigger_price)
            val layoutTriggerCondition = dialog.findViewById<View>(R.id.layout_trigger_condition)
            val layoutStopSurplusTriggerPrice = dialog.findViewById<View>(R.id.layout_stop_surplus_trigger_price)
            val layoutStopLossTriggerPrice = dialog.findViewById<View>(R.id.layout_stop_loss_trigger_price)
            val tvTriggerCondition = dialog.findViewById<TextView>(R.id.tv_trigger_condition)
            val tvStopSurplusTriggerPrice = dialog.findViewById<TextView>(R.id.tv_stop_surplus_trigger_price)
            val tvStopLossTriggerPrice = dialog.findViewById<TextView>(R.id.tv_stop_loss_trigger_price)
            val tvStopLossEntrustPriceTitle = dialog.findViewById<TextView>(R.id.tv_stop_loss_entrust_price_title)
            val tvTriggerPrices = dialog.findViewById<TextView>(R.id.tv_trigger_price)
            val tradeAiOrderTip = dialog.findViewById<View>(R.id.trade_ai_order_tip)
            tradeAiOrderTip.visibility = if (mOrderType.isSmartBuy) View.VISIBLE else View.GONE

            // A two-way condition order shows both the stop-surplus and stop-loss trigger prices.
            // Any other condition order shows a single trigger price. A smart order shows the
            // trigger-condition text. Among the remaining orders, only "AMO" retitles the
            // stop-loss entrust-price label to entrust_sum.
            if (mOrderType.isConditionOrder) {
                if (mOrderType.isTwoWayOrder) {
                    ViewVisibilityUtils.show(layoutStopSurplusTriggerPrice)
                    ViewVisibilityUtils.show(layoutStopLossTriggerPrice)
                    tvStopLossEntrustPriceTitle.text = ResourceStrings.getTopString(R.string.stop_entrust_price)
                    tvStopSurplusTriggerPrice.text = String.format("%s%s", stopSurplusTriggerPrice, currencyType)
                    tvStopLossTriggerPrice.text = String.format("%s%s", stopLossTriggerPrice, currencyType)
                } else {
                    ViewVisibilityUtils.show(layoutTriggerPrice)
                    tvTriggerPrices.text = String.format("%s%s", triggerPrice, currencyType)
                }
            } else if (mOrderType.isSmartOrder) {
                ViewVisibilityUtils.show(layoutTriggerCondition)
                tvTriggerCondition.text = triggerCondition
            } else{
                if(mOrderType.key == "AMO"){
                    tvStopLossEntrustPriceTitle.text = ResourceStrings.getTopString(R.string.entrust_sum)
                }
            }

            val dialogMarginMoney = dialog.findViewById<TextView>(R.id.margin_money_tv)

            //日内融资初始担保品
            val orderDailyMarginInitMoneyLayout = dialog.findViewById<View>(R.id.order_daily_margin_init_money_layout)
            val orderDailyMarginInitMoney = dialog.findViewById<TextView>(R.id.order_daily_margin_init_money_tv)

            val dialogLayoutExpiryDateTypeLayout = dialog.findViewById<View>(R.id.layout_expiry_date_type)
            // Total-amount mode swaps the money title, shows the margin-money line and the initial
            // daily margin row, and hides the expiry-type row. Outside that mode the reverse
            // holds, although the texts are filled either way.
            tvOrderPriceTitle.setText(
                ResourceStrings.getTopString(if (isTotalAmountMode) R.string.order_total_price else R.string.order_money)
            )
            dialogMarginMoney.visibility = if (isTotalAmountMode) View.VISIBLE else View.GONE
            dialogMarginMoney.text =
                ResourceStrings.getTopFormattedString(R.string.dialog_margin_money, dailyMarginMoney, currencyType)
            //日内融资初始担保品
            orderDailyMarginInitMoneyLayout.visibility = if (isTotalAmountMode) View.VISIBLE else View.GONE
            orderDailyMarginInitMoney.text = String.format("%s%s", initDailyMarginMoney, currencyType)
            //显示条件
            dialogLayoutExpiryDateTypeLayout.visibility = if (!isTotalAmountMode) View.VISIBLE else View.GONE
            // The night-session description appears only for "NIGHT_LMT". Otherwise trade_tip1
            // keeps its layout visibility.
            if (mOrderType.key == "NIGHT_LMT") {
                tvTradeTip1.visibility = View.VISIBLE
                tvTradeTip1.text = ResourceStrings.getTopString(R.string.us_night_order_trade_desc)
            }
            val confirmBtn = dialog.findViewById<TextView>(R.id.confirm_btn)
            // The button text treats any side other than "B" as a sell. The background is set only
            // for "B" or "S".
            confirmBtn.setText(if ("B" == entrustSide) R.string.confirm_buy else R.string.confirm_sell)
            if ("B" == entrustSide) {
                confirmBtn.setBackgroundResource(R.drawable.selector_buy_btn)
            } else if ("S" == entrustSide) {
                confirmBtn.setBackgroundResource(R.drawable.selector_sell_btn)
            }
            val position_content_layout = dialog.findViewById<View>(R.id.trade_position_layout)
            val positionStringTv = dialog.findViewById<TextView>(R.id.trade_position_tv)
            val check_layout = dialog.findViewById<View>(R.id.layout_checked)
            val mCheckIv = dialog.findViewById<ImageView>(R.id.iv_check)
            // The position row is shown only when a trade-limit state exists, and it shows that
            // state's tip text.
            if (tradeLimitState != null) {
                ViewVisibilityUtils.show(position_content_layout)
                positionStringTv.text = tradeLimitState.tipText
            }
            // The checkbox is an ImageView whose selected state is toggled on each tap. It starts
            // unselected, and its state is passed to onConfirm.
            check_layout.setOnClickListener { v: View? -> mCheckIv.isSelected = !mCheckIv.isSelected }
            // The market row is hidden by default and shown only for a crypto coin when
            // FeatureChecker.isEnabled accepts the two crypto features. Its text is set in every
            // case.
            val marketLayout = dialog.findViewById<View>(R.id.market_layout)
            val marketTv = dialog.findViewById<TextView>(R.id.market_tv)
            marketLayout.visibility = View.GONE
            if (mStock.isCryptosCoin) {
                if (FeatureChecker.isEnabled(Feature.MARKET_CRYPTOS_OSL, Feature.MARKET_CRYPTOS_HASHKEY)) {
                    marketLayout.visibility = View.VISIBLE
                }
            }

            marketTv.text = StockUtils.convertMarketToServer(mStock.getMarket())
            val closeIv = dialog.findViewById<View>(R.id.close_iv)
            // throttleFirst drops any tap within 500 ms of an accepted one, so a double tap
            // confirms only once. The dialog is dismissed before onConfirm runs, yet it is still
            // passed along with the id and the checkbox state.
            confirmBtn.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object : NextObserver<Unit>() {
                    override fun onNext(unit: Unit) {
                        dialog.dismiss()
                        onConfirmClick.onConfirm(nextId, mCheckIv.isSelected, dialog)
                    }
                })
            // Cancel and close only dismiss the dialog. onConfirmClick is not called.
            val cancelBtn = dialog.findViewById<View>(R.id.cancel_buy_btn)
            cancelBtn.setOnClickListener { v: View? -> dialog.dismiss() }
            closeIv.setOnClickListener { v: View? -> dialog.dismiss() }
        }

        /**
         * Returns a new StallItem that holds only the first level's bid and ask prices. The
         * regular quote path wins whenever quote_data and a position quote both exist. If that
         * path's list is empty, the result is null and the crypto quote is not consulted, because
         * the crypto branch is an else-if.
         */
        fun getFirstStall(quoteInfo: QuoteInfo): StallItem? {
            if (quoteInfo.getQuote_data() != null && QuoteFormatter.getPositionQuote(quoteInfo) != null) {
                val positionList = QuoteFormatter.getPositionQuote(quoteInfo).getPosition_list()
                if (positionList != null && positionList.size > 0) {
                    val stallItem = StallItem()
                    val item = positionList[0]
                    stallItem.bidPrice = item.getBid_price()
                    stallItem.askPrice = item.getAsk_price()
                    return stallItem
                }
            } else if (quoteInfo.getCryptos_quote_data() != null && quoteInfo.getCryptos_position_quote() != null) {
                val positionList = quoteInfo.getCryptos_position_quote().getPosition_list()
                if (positionList != null && positionList.size > 0) {
                    val stallItem = StallItem()
                    val item = positionList[0]
                    stallItem.bidPrice = item.getBid_price()
                    stallItem.askPrice = item.getAsk_price()
                    return stallItem
                }
            }
            return null
        }

        // Asks for the BCAN statement before trading in the hk market
        fun checkBcanBeforeTrade(activity: Activity, market: String, callback: InvokeCallback) {
            setTradeFlag(false)
            if ("hk" == market && isBcanFlag() && !SingleManager.getUserInfo().isBCANStatementAgreed) {
                Tip.showConfirmDialog(
                    activity, "",
                    ResourceStrings.getTopFormattedString(
                        R.string.bcan_dialog_content_pattern, TradeConfigManager.getBrokerName()
                    ),
                    ResourceStrings.getTopString(R.string.agree_now),
                    {
                        // marks that the statement page was opened from here
                        setTradeFlag(true)
                        CommonWebViewActivity.start(
                            activity, "", HttpDomainPath.buildWebUrl("/webapp/hz-stock/bcan.html")
                        )
                    },
                    ResourceStrings.getTopString(R.string.cancel), null, false
                )
                return
            }
            callback.invoke()
        }

        /**
         * Does nothing unless checkBcanBeforeTrade left tradeFlag set. The flag is cleared before
         * the user info is refetched, so a repeated call does nothing. After a successful fetch,
         * an agreed statement runs the callback and a refusal shows an informational dialog. A
         * failed fetch does nothing, and since the flag is already cleared, it is not retried.
         */
        fun recheckBcanStatement(activity: Activity, callback: InvokeCallback) {
            if (!isTradeFlag()) {
                return
            }
            setTradeFlag(false)
            UserUtil.fetchUserInfo(
                if (activity is BaseActivity) activity else null,
                object : UserUtil.UserInfoCallback {
                    override fun onSucceeded() {
                        if (SingleManager.getUserInfo().isBCANStatementAgreed) {
                            callback.invoke()
                            return
                        }
                        Tip.showSimpleConfirmDialog(
                            activity, "",
                            ResourceStrings.getTopFormattedString(
                                R.string.bcan_disagree_dialog_content_pattern, TradeConfigManager.getBrokerName()
                            ),
                            null, ResourceStrings.getTopString(R.string.i_know)
                        )
                    }

                    override fun onFailed(code: Int, message: String?) {
                    }
                })
        }

        /**
         * Fetches the user's SPAC info under WithLoading and checks it in a fixed order. The first
         * check that fails shows its own dialog and stops: noLicensed false, risk assessment not
         * passed, expired, below level 5, answerStatus not 1, PI not passed, PI expired. Each
         * action button opens the matching web page. When every check passes, and on any error,
         * the not_support_spac_trade notice is shown, so no branch here goes on to trade.
         */
        @JvmStatic
        fun checkSpacTrade(activity: Activity) {
            UserLoader().getUserSpacInfo().compose(WithLoading(activity))
                .subscribe({
                    val data = it.data
                    if (!data.noLicensed) {
                        Tip.showSimpleConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.not_support_spac_trade), null,
                            ResourceStrings.getTopString(R.string.i_know)
                        )
                        return@subscribe
                    }
                    if (!data.riskAssessPass) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_need_risk_assessment),
                            ResourceStrings.getTopString(R.string.risk_evaluation),
                            {
                                CommonWebViewActivity.start(
                                    activity, "", HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    if (data.riskAssessExpired) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_risk_assessment_expired),
                            ResourceStrings.getTopString(R.string.re_risk_assessment),
                            {
                                CommonWebViewActivity.start(
                                    activity, "", HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    if (!data.riskAssessLv5) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_need_highest_risk_level),
                            ResourceStrings.getTopString(R.string.re_risk_assessment),
                            {
                                CommonWebViewActivity.start(
                                    activity, "", HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    if (data.answerStatus != 1) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_need_test),
                            ResourceStrings.getTopString(R.string.suitability_assessment),
                            {
                                CommonWebViewActivity.start(
                                    activity, "",
                                    HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/spac")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    if (!data.piPassed) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_need_pi),
                            ResourceStrings.getTopString(R.string.pi_certification),
                            {
                                CommonWebViewActivity.start(
                                    activity, "",
                                    HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    if (data.piExpired) {
                        Tip.showConfirmDialog(
                            activity, "", ResourceStrings.getTopString(R.string.spac_trade_pi_expired),
                            ResourceStrings.getTopString(R.string.re_pi_certification),
                            {
                                CommonWebViewActivity.start(
                                    activity, "",
                                    HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/")
                                )
                            },
                            ResourceStrings.getTopString(R.string.cancel), null, false
                        )
                        return@subscribe
                    }
                    Tip.showSimpleConfirmDialog(
                        activity, "", ResourceStrings.getTopString(R.string.not_support_spac_trade), null,
                        ResourceStrings.getTopString(R.string.i_know)
                    )
                }, {
                    Tip.showSimpleConfirmDialog(
                        activity, "", ResourceStrings.getTopString(R.string.not_support_spac_trade), null,
                        ResourceStrings.getTopString(R.string.i_know)
                    )
                })
        }

        fun isOrderDoubleCheck(): Boolean {
            val key = "IS_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        fun setOrderDoubleCheck(check: Boolean) {
            val key = "IS_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            SharedPrefsUtils.getTools().saveBoolean(key, check)
        }

        @JvmStatic
        fun isQuickOrderDoubleCheck(): Boolean {
            val key = "IS_QUICK_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        @JvmStatic
        fun setQuickOrderDoubleCheck(check: Boolean) {
            val key = "IS_QUICK_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            SharedPrefsUtils.getTools().saveBoolean(key, check)
        }

        fun isModifyDoubleCheck(): Boolean {
            val key = "IS_MODIFY_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        fun setModifyDoubleCheck(check: Boolean) {
            val key = "IS_MODIFY_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            SharedPrefsUtils.getTools().saveBoolean(key, check)
        }

        @JvmStatic
        fun isCancelDoubleCheck(): Boolean {
            val key = "IS_CANCEL_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        @JvmStatic
        fun setCancelDoubleCheck(check: Boolean) {
            val key = "IS_CANCEL_DOUBLE_CHECK" + SingleManager.getUserInfo().getXUid()
            SharedPrefsUtils.getTools().saveBoolean(key, check)
        }

        /**
         * Public, so code outside the BCAN check can also set the flag that recheckBcanStatement
         * depends on.
         */
        fun setTradeFlag(tradeFlag: Boolean) {
            this.tradeFlag = tradeFlag
        }

        fun isTradeFlag(): Boolean {
            return tradeFlag
        }

        fun isBcanFlag(): Boolean {
            return bcanFlag
        }
    }

    /**
     * generateFollowBidAskPriceType produces only the three Follow values. Default is not created
     * in this class.
     */
    enum class PriceType {
        Default, FollowMarket, FollowBid1, FollowAsk1
    }

    /**
     * Immutable, so a different selection needs a new item, for example via copy(isSelected =
     * true). The generator always sets isSelected to false.
     */
    data class PriceTypeItem(
        val type: PriceType,
        val text: SpannedString,
        val isSelected: Boolean
    )
}
