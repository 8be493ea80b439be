/*
 * Shows how outstanding bull and bear positions are spread across price cells for one selected
 * stock, with a live quote header above the list. When the page becomes visible it refreshes the
 * header and, if the stock has changed, loads the price ranges and dates first. Picking a price or
 * date runs loadOutStanding, and bindResponse turns the result into a mixed list of title rows and
 * cell rows. priceDecimals, selectedPriceRange and selectedDate are shared by the filter pops, the
 * request and the row click events, so the range response has to arrive before any outstanding
 * query. The realtime stream runs only while the page is visible and is disposed when it is
 * hidden.
 */
package com.fentalor.stock.module.quote.warrant

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse
import com.fentalor.stock.module.quote.warrant.view.OutStandingRatioView
import com.fentalor.stock.module.quote.warrant.view.SimpleFilterPop
import com.fentalor.stock.utils.LoginChecker
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.PercentRatioBar
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import event.WarrantRangeEvent
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import account.AccountManager
import formatter.QuoteFormatter
import lists.EmptyLists
import java.util.Locale
import kotlin.math.pow

/**
 * Acts as the listener for both filter pops, so every price or date pick goes through
 * onItemSelected, which tells them apart by comparing the pop.
 */
class OutStandingFragment : BaseFragment(), SimpleFilterPop.OnItemSelectListener {

    var stockNameText: TextView? = null
    private var stockCodeText: TextView? = null
    var delayText: TextView? = null
    var priceText: TextView? = null
    var changeText: TextView? = null
    var rocText: TextView? = null
    var stateLayout: StateLayout? = null
    var priceRangeText: TextView? = null
    var dateText: TextView? = null
    private var updateTimeText: TextView? = null
    var percentBar: PercentRatioBar? = null
    private var bullBar: View? = null
    private var bearBar: View? = null
    private var listView: RecyclerView? = null
    private var adapter: SlimAdapter? = null
    /**
     * Holds String title rows and CellBean rows in display order. The adapter picks the row layout
     * by the class of each item.
     */
    private var items = ArrayList<Any>()

    // Changing the stock makes the ranges reload the next time the page becomes visible.
    var stock: Stock? = null
        set(value) {
            field = value
            needsReload = true
        }
    /**
     * Count of implied decimal places in the integer price values, taken from priceBase of the
     * range response. For example, 1500 with 2 decimals means 15.0.
     */
    var priceDecimals: Int = 0
    /**
     * Stores the raw scaled integer from the range list, not the price. loadOutStanding divides it
     * by 10^priceDecimals before sending it.
     */
    private var selectedPriceRange: Int = 0
    /**
     * Stores the date as yyyyMMddHHmmss digits packed into a Long.
     */
    private var selectedDate: Long = 0
    var priceFilterPop: SimpleFilterPop? = null
    var dateFilterPop: SimpleFilterPop? = null
    private var popAnchor: View? = null
    private var stockLayout: View? = null
    private var filterLayout: View? = null

    private val warrantLoader = WarrantLoader()
    /**
     * The range request and the outstanding request share this handle, so starting either one
     * cancels whichever request is still running.
     */
    private var warrantDisposable: Disposable? = null
    var quoteDisposable: Disposable? = null
    /**
     * Starts false, so nothing is loaded until a stock is assigned. Any range response or range
     * error clears it again.
     */
    var needsReload = false

    override fun getLayoutId(): Int = R.layout.fragment_outstanding

    override fun initBaseView(view: View?) {
        super.initBaseView(view)

        view?.findViewById<TextView>(R.id.warrant_search_tv)?.apply {
            text = getString(R.string.search_out_standing_hint)
            // Click handlers live in the companion object and get the fragment passed in
            // explicitly.
            setOnClickListener { onSearchClick(this@OutStandingFragment,it) }
        }
        stockLayout = view?.findViewById<View>(R.id.layout_stock)?.apply {
            setOnClickListener { onStockClick(this@OutStandingFragment,it) }
        }
        stockNameText = view?.findViewById(R.id.tv_stock_name)
        stockCodeText = view?.findViewById(R.id.tv_stock_code)
        delayText = view?.findViewById(R.id.tv_delay)
        priceText = view?.findViewById(R.id.tv_price)
        changeText = view?.findViewById(R.id.tv_change)
        rocText = view?.findViewById(R.id.tv_roc)
        popAnchor = view?.findViewById(R.id.v_line_pop)
        filterLayout = view?.findViewById(R.id.layout_filter)
        stateLayout = view?.findViewById<StateLayout>(R.id.layout_state)?.apply {
            setOnReloadListener { onReload(this@OutStandingFragment) }
        }
        priceRangeText = view?.findViewById<TextView>(R.id.tv_price_range)?.apply {
            setOnClickListener { onPriceRangeClick(this@OutStandingFragment,it) }
        }
        dateText = view?.findViewById<TextView>(R.id.tv_duo_date)?.apply {
            setOnClickListener { onDateFilterClick(this@OutStandingFragment,it) }
        }
        updateTimeText = view?.findViewById(R.id.tv_update_time)
        percentBar = view?.findViewById(R.id.percent_bar)
        bullBar = view?.findViewById(R.id.v_bull)
        bearBar = view?.findViewById(R.id.v_bear)

        listView = view?.findViewById(R.id.list_view)
        listView?.layoutManager = LinearLayoutManager(mActivity)
        adapter = SlimAdapter.create()
            .register(R.layout.item_outstanding_title, String::class.java) { title: String, injector: IViewInjector ->
                injector.text(R.id.tv_title, title)
                // Position 0 is always the description row added by bindResponse, so it gets the
                // smaller text and no background. The close-price row in the middle gets the
                // divider color.
                injector.textSize(R.id.tv_title, if (injector.itemPosition == 0) 10 else 12)
                val textView = injector.findViewById(R.id.tv_title) as TextView
                textView.setBackgroundColor(
                    ResourceStrings.getColor(if (injector.itemPosition == 0) R.color.transparent else R.color.dividerColor)
                )
            }
            .register(R.layout.item_outstanding_ratio, OutStandingResponse.CellBean::class.java) { bean, injector ->
                val contentView = injector.findViewById(R.id.tv_content) as OutStandingRatioView
                contentView.setMBean(bean)
                injector.clicked(R.id.tv_content) {
                    // Posts a WarrantRangeEvent on the app's Rx bus. The first argument is 4 when
                    // callPutFlag is 4 and 3 otherwise, and the cell's bounds are formatted with
                    // the current priceDecimals.
                    SingleManager.getRxBus().post(
                        WarrantRangeEvent(
                            if (bean.callPutFlag != 4) 3 else 4,
                            bean.getPrcLowerStr(priceDecimals),
                            bean.getPrcUpperStr(priceDecimals)
                        )
                    )
                }
            }
            .attachTo(listView)

        priceFilterPop = object : SimpleFilterPop(mActivity, null, this@OutStandingFragment) {
            override fun onDismiss() {
                // Clears the selected look that the click handler toggled onto the label, 50 ms
                // after the pop closes.
                priceRangeText?.postDelayed({ priceRangeText?.isSelected = false }, 50)
            }

            override fun getItemText(item: Any): String {
                val value = (item as Number).toInt()
                // Worked examples with priceDecimals 2: 1500 becomes 15.0 and shows as "15HKD"; 50
                // becomes 0.5 and shows as "0.5HKD". Any price of 1 or more is shown with its
                // fraction dropped, so 1550 shows as "15HKD".
                val price = value / 10.0.pow(priceDecimals.toDouble())
                val text = if (price >= 1) price.toInt().toString() else price.toString()
                return text + "HKD"
            }
        }
        dateFilterPop = object : SimpleFilterPop(mActivity, null, this@OutStandingFragment) {
            override fun onDismiss() {
                dateText?.postDelayed({ dateText?.isSelected = false }, 50)
            }

            override fun getItemText(item: Any): String {
                val timeStamp = (item as Number).toLong()
                // The value is yyyyMMddHHmmss digits; the date and its weekday are read from them.
                return DateUtil.changeDateFormat(timeStamp.toString(), "yyyyMMddHHmmss", "yyyy-MM-dd(EEE)")
            }
        }
    }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        // Hiding the page cancels both the pending warrant request and the quote stream, so
        // nothing updates views that are off screen.
        if (!isVisibleToUser) {
            disposeWarrantRequest()
            disposeRealtimeSubscription()
            return
        }

        updateStockHeader()
        // Ranges are fetched only after the stock has changed; simply becoming visible again
        // reuses the ranges already loaded.
        if (needsReload) {
            loadPriceAndDateRanges()
        }
        // The bull and bear colors come from the sign colors each time the page is shown, so a
        // change to that setting shows up on the next visit.
        percentBar?.setBuyColor(QuoteFormatter.getColorBySign(1.0))
        percentBar?.setSellColor(QuoteFormatter.getColorBySign(-1.0))
        bullBar?.setBackgroundColor(QuoteFormatter.getColorBySign(1.0))
        bearBar?.setBackgroundColor(QuoteFormatter.getColorBySign(-1.0))
        subscribeRealtime()
    }

    override fun onItemSelected(position: Int, pop: SimpleFilterPop?, userInteraction: Boolean) {
        // The price branch runs only when the chosen value differs from the current one. Picking
        // the same price again just closes the pop.
        if (pop == priceFilterPop && (priceFilterPop!!.selectedItem as Int?) != selectedPriceRange) {
            selectedPriceRange = (priceFilterPop!!.selectedItem as Number).toInt()
            priceRangeText?.text =
                "${ResourceStrings.getTopString(R.string.call_price_range)}  ${priceFilterPop?.getItemText(selectedPriceRange)}"
            // The initial range setup passes false here, so no query runs before a date is chosen;
            // the date selection that follows makes the single load.
            if (userInteraction) {
                loadOutStanding()
            }
        } else if (pop == dateFilterPop) {
            // The date branch has no equality check, so picking the same date again still reloads
            // when the user makes the pick.
            selectedDate = (dateFilterPop!!.selectedItem as Number).toLong()
            dateText?.text = dateFilterPop!!.getItemText(selectedDate)
            updateTimeText?.text = "${ResourceStrings.getTopString(R.string.last_update_time)}: " +
                DateUtil.changeDateFormat(selectedDate.toString(), "yyyyMMddHHmmss", "yyyy-MM-dd")
            if (userInteraction) {
                loadOutStanding()
            }
        }
        // Runs on every path, including the programmatic calls made from loadPriceAndDateRanges.
        pop?.dismiss()
    }

    private fun subscribeRealtime() {
        val currentStock = stock
        if (currentStock == null) {
            stateLayout?.showEmptyView()
            return
        }

        // Drops any earlier stream so only one subscription writes to the header.
        disposeRealtimeSubscription()
        val quotePermission = queryQuotePermission()
        delayText?.visibility = if (isDelayed()) View.VISIBLE else View.GONE

        // Permission 2 or higher builds a stream at that permission level with the resend
        // frequency. Anything lower builds the delayed variant with the delayed-quote frequency.
        val stream = if (quotePermission >= 2) {
            QuoteManager.buildRealtimeStream(
                currentStock,
                1,
                quotePermission
            ) to GlobalSettingManager.get().quoteResendFreq
        } else {
            QuoteManager.buildRealtimeStream(
                currentStock,
                1,
                false,
                0
            ) to GlobalSettingManager.get().delayQuoteRealtimeFreq
        }

        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(stream.first, stream.second)
            .filter { it.isDataSource }
            .compose(bindUntilEvent(LifecycleEvent.STOP))
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // An error produces a toast only when the device has no network. Every failed item
                // is then filtered out, so onNext sees only successful updates.
                if (it.error != null && !NetUtil.isNetWorkConnected(mActivity)) {
                    Tip.showShortToast(getString(R.string.network_error))
                }
                it.isSuccessed
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Kept so disposeRealtimeSubscription can end this stream later.
                    quoteDisposable = d
                }

                override fun onNext(it: RealtimeStream) {
                    super.onNext(it)
                    // When quotes must be hidden for this stock, the price shows "--" in the flat
                    // color and the change fields become invisible, while their layout space is
                    // kept.
                    if (AccountManager.shouldHideQuote(stock)) {
                        priceText?.text = "--"
                        priceText?.setTextColor(ResourceStrings.getColor(R.color.flat))
                        changeText?.visibility = View.INVISIBLE
                        rocText?.visibility = View.INVISIBLE
                        return
                    }

                    priceText?.text = QuoteFormatter.formatPrice(it.singleInfo)
                    priceText?.setTextColor(QuoteFormatter.getRocColor(it.singleInfo))
                    rocText?.visibility = View.VISIBLE
                    rocText?.text = QuoteFormatter.formatChangeRate(it.singleInfo)
                    rocText?.setTextColor(QuoteFormatter.getRocColor(it.singleInfo))
                    changeText?.visibility = View.VISIBLE
                    changeText?.text = QuoteFormatter.formatChange(it.singleInfo)
                    changeText?.setTextColor(QuoteFormatter.getRocColor(it.singleInfo))
                    stockNameText?.text = it.singleInfo.stock.name
                    // A quote level above 1 hides the delay label that subscribeRealtime set from
                    // the permission check.
                    delayText?.visibility =
                        if (it.quoteLevel > 1) View.GONE else View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    stateLayout?.showErrorView()
                }
            })
    }

    private fun loadPriceAndDateRanges() {
        val currentStock = stock
        // Without a stock, both pops lose their items and both labels go back to their plain
        // titles.
        if (currentStock == null) {
            stateLayout?.showEmptyView()
            stateLayout?.showEmptyView()
            priceFilterPop?.setItems(EmptyLists.empty())
            dateFilterPop?.setItems(EmptyLists.empty())
            priceRangeText?.text = ResourceStrings.getTopString(R.string.call_price_range)
            dateText?.text = ResourceStrings.getTopString(R.string.type_date)
            return
        }

        stateLayout?.showLoadingView()
        // Cancels any outstanding request too, since both requests share warrantDisposable.
        disposeWarrantRequest()
        warrantDisposable = warrantLoader
            .getOutStandingRange(currentStock.code, currentStock.market)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(
                { response ->
                    needsReload = false
                    val data = response.data
                    if (response.isSuccess && data != null &&
                        Check.isNotEmpty(data.range) && Check.isNotEmpty(data.date)
                    ) {
                        // This must be set before setItems and onItemSelected, because getItemText
                        // and loadOutStanding both scale by it.
                        priceDecimals = data.priceBase
                        priceFilterPop?.setItems(data.range)
                        // The range list is checked non-empty above, so the second entry is
                        // preselected when there is one, otherwise the first.
                        priceFilterPop?.setSelectedIndex(Math.min(1, data.range!!.size - 1))
                        // Passing false updates the price label only, without querying.
                        onItemSelected(0, priceFilterPop, false)

                        dateFilterPop?.setItems(data.date)
                        // min(0, size) is 0 for any non-empty list, so the first date is
                        // preselected.
                        dateFilterPop?.setSelectedIndex(Math.min(0, data.date!!.size))
                        // Passing true makes this selection start loadOutStanding with both the
                        // price and the date now set.
                        onItemSelected(0, dateFilterPop, true)
                        // The access event is tracked only for the hk market.
                        if ("hk" == stock?.market) {
                            QuoteAccessTracker.track("Market-Warrants-Warrants-CBBC")
                        }
                    } else if (!response.isSuccess) {
                        stateLayout?.showErrorView()
                        priceRangeText?.text = ResourceStrings.getTopString(R.string.call_price_range)
                        dateText?.text = ResourceStrings.getTopString(R.string.type_date)
                    } else {
                        stateLayout?.showEmptyView()
                        priceFilterPop?.setItems(EmptyLists.empty())
                        dateFilterPop?.setItems(EmptyLists.empty())
                        priceRangeText?.text = ResourceStrings.getTopString(R.string.call_price_range)
                        dateText?.text = ResourceStrings.getTopString(R.string.type_date)
                    }
                },
                {
                    YXLog.e(TAG, it.message)
                    stateLayout?.showErrorView()
                    // Errors also clear the flag, so only the reload button or a new stock fetches
                    // the ranges again.
                    needsReload = false
                }
            )
    }

    private fun loadOutStanding() {
        // With no stock there is nothing to query, and the current state view stays as it is.
        val currentStock = stock ?: return
        disposeWarrantRequest()
        warrantDisposable = warrantLoader
            .getOutStanding(
                currentStock.code,
                currentStock.market,
                selectedPriceRange / 10.0.pow(priceDecimals.toDouble()),
                selectedDate
            )
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(
                { response ->
                    val data = response.data
                    // Both the bear list and the bull list must be non-empty; a successful
                    // response missing either one shows the empty view.
                    if (response.isSuccess && data != null &&
                        Check.isNotEmpty(data.bearCell) && Check.isNotEmpty(data.bullCell)
                    ) {
                        percentBar?.setData(data.bullRatio, data.bearRatio)
                        bindResponse(data)
                        stateLayout?.showSuccessView()
                    } else if (!response.isSuccess) {
                        stateLayout?.showErrorView()
                    } else {
                        stateLayout?.showEmptyView()
                    }
                },
                {
                    YXLog.e(TAG, it.message)
                    stateLayout?.showErrorView()
                }
            )
    }

    private fun bindResponse(response: OutStandingResponse) {
        // Class-level setters on OutStandingRatioView, called before the adapter update so every
        // cell row is drawn against this response's price base and maximum cell.
        OutStandingRatioView.setPriceBase(response.priceBase)
        OutStandingRatioView.setMaxCellBean(response.maxCellBean)
        // Rows are rebuilt in this order: description title, bear cells, close-price and
        // hedge-ratio title, then bull cells.
        items.clear()
        items.add(
            if (stock!!.isIndexStock) {
                ResourceStrings.getString(mActivity, R.string.cbbc_index_desc)
            } else {
                ResourceStrings.getString(mActivity, R.string.cbbc_stock_desc)
            }
        )
        items.addAll(response.bearCell!!)
        items.add(
            "${ResourceStrings.getTopString(R.string.current_close_price)}：${response.close_2}  " +
                "${ResourceStrings.getTopString(R.string.bull_bear_hedge_ratio)}：${response.bullAndBearRate}"
        )
        items.addAll(response.bullCell!!)
        adapter?.updateData(items)
    }

    private fun updateStockHeader() {
        val currentStock = stock
        if (currentStock == null) {
            stockLayout?.visibility = View.GONE
            filterLayout?.visibility = View.GONE
        } else {
            stockLayout?.visibility = View.VISIBLE
            filterLayout?.visibility = View.VISIBLE
            stockNameText?.text = currentStock.name
            // For example, code "00700" with market "hk" shows as "00700.HK".
            stockCodeText?.text = "${stock?.code}.${stock?.market?.uppercase(Locale.getDefault())}"
        }

        val emptyText = stateLayout?.emptyView?.findViewById<TextView>(R.id.tv_empty)
        emptyText?.setText(
            when {
                stock == null -> R.string.pls_choice_one_stock_or_index
                stock!!.isHKStock && stock!!.isIndexStock -> R.string.no_outstanding_data
                stock!!.isHKStock && stock!!.isStandStock -> R.string.no_outstanding_data
                else -> R.string.pls_choice_one_stock_or_index
            }
        )
        // The icon is sized to 120 dp square: the search icon when no stock is set, the
        // empty-stock icon otherwise.
        ResourceStrings.setTopDrawableSized(
            mActivity,
            emptyText,
            if (stock == null) R.drawable.ic_search_empty else R.drawable.ic_empty_stock_dark,
            UIUtil.dip2px(120f),
            UIUtil.dip2px(120f)
        )
    }

    private fun disposeWarrantRequest() {
        // Disposes only a live request; a null or already disposed handle is left as it is.
        if (warrantDisposable?.isDisposed == false) {
            warrantDisposable?.dispose()
        }
    }

    private fun disposeRealtimeSubscription() {
        if (quoteDisposable?.isDisposed == false) {
            quoteDisposable?.dispose()
        }
    }

    /**
     * Permission 1 or lower counts as delayed, and an HK index flagged as delayed is forced to 0.
     */
    private fun isDelayed(): Boolean = queryQuotePermission() <= 1

    private fun queryQuotePermission(): Int {
        return if (QuoteModelHelper.isHKIndexDelay(stock?.market, stock?.code)) {
            0
        } else {
            SingleManager.getUserInfo().getQuotePermission(stock?.market)
        }
    }

    /**
     * These handlers take the fragment as a parameter instead of capturing it, and read its fields
     * directly.
     */
    companion object {
        private fun onSearchClick(fragment: OutStandingFragment, view: View) {
            // The search page opens only after the login check passes.
            if (LoginChecker.check()) {
                WarrantStockSearchActivity.start(fragment.mActivity, 1, false, null, 100)
            }
        }

        private fun onDateFilterClick(fragment: OutStandingFragment, view: View) {
            // Toggles the label's selected look while the pop is open; the pop's onDismiss clears
            // it again.
            view.isSelected = !view.isSelected
            fragment.dateFilterPop?.showAsDropDown(fragment.popAnchor)
        }

        private fun onPriceRangeClick(fragment: OutStandingFragment, view: View) {
            view.isSelected = !view.isSelected
            fragment.priceFilterPop?.showAsDropDown(fragment.popAnchor)
        }

        private fun onStockClick(fragment: OutStandingFragment, view: View) {
            StockDetailActivity.startActivity(fragment.mActivity, fragment.stock!!)
        }

        private fun onReload(fragment: OutStandingFragment) {
            // Reloads both the ranges, which go on to trigger the outstanding query, and the quote
            // stream.
            fragment.loadPriceAndDateRanges()
            fragment.subscribeRealtime()
        }
    }
}
