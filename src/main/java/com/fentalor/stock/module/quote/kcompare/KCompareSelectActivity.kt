/*
 * Lets the user search for stocks, pick up to three of them, and compare their K-line charts in
 * one MultiKlineView. Typing in the search box goes through the text watcher to searchStocks.
 * searchStocks runs a stock-stream query, cancelling and delaying any query still pending, and
 * fills searchResults with each item's selection flag already set. Tapping an item in either list
 * updates the shared selectedStocks list, refreshes both adapters and the section visibility, then
 * calls updatePermissionTip. Only when that check does not block does getMultiKlineData fetch
 * K-lines for every selected stock and hand klineDataMap to the chart. Both adapters are lateinit
 * and must be created in initBaseView before any text change or item click reaches them.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.MultiKlineActivity
import com.fentalor.stock.module.quote.view.MultiKlineView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.http.engine.base.RxSchedulers
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.conduct.http.api.response.KLineResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData
import com.yx.quote.domainmodel.stream.StocksStream
import compare.KStock
import theme.DrawableLoader
import jump.AppJumpHelper as RouteDispatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import quoteutil.StockTypeChecker

class KCompareSelectActivity : BaseActivity() {


    /**
     * Holds the subscription of the latest search; searchStocks uses it to tell whether a query is
     * still pending, and onDestroy disposes it.
     */
    private var searchDisposable: Disposable? = null


    private val searchEdit by lazy {
        findViewById<EditText>(R.id.search_key_et)
    }

    private val clearIcon: ImageView by lazy { findViewById(R.id.search_clear_iv) }
    private val searchRecycler: RecyclerView by lazy { findViewById(R.id.rv_stock_search) }
    private val selectedRecycler by lazy { findViewById<RecyclerView>(R.id.rv_stock_selected) }
    private val emptyView : View by lazy { findViewById(R.id.tv_empty) }
    private val selectedGroup : Group by lazy { findViewById<Group>(R.id.group_selected_title) }
    private val multiKlineView : MultiKlineView by lazy { findViewById(R.id.multi_kline_view) }
    private val landIcon : ImageView by lazy { findViewById(R.id.iv_to_land) }
    private val stateLayout by lazy { findViewById<StateLayout>(R.id.state_layout) }
    private val noPermissionLayout by lazy { findViewById<View>(R.id.no_permission_layout) }
    private val bgImage : ImageView by lazy { findViewById<ImageView>(R.id.bg_iv) }
    private val tipsText : TextView by lazy { findViewById(R.id.tips_tv) }
    private val actionButton: TextView by lazy { findViewById(R.id.btn_tv) }



    /**
     * Backs the search adapter; it is cleared and refilled on every result and emptied when the
     * keyword becomes empty.
     */
    private val searchResults = mutableListOf<KStock>()
    /**
     * The stocks chosen for comparison, in selection order; the selected adapter, the chart, the
     * K-line requests and the permission check all read this same list.
     */
    private val selectedStocks = mutableListOf<KStock>()


    /**
     * Both lists use the same adapter class and differ only in which list they are given and what
     * their click handler does.
     */
    private lateinit var mSelectedAdapter: KSearchAdapter
    private lateinit var mSearchAdapter: KSearchAdapter


    private var quoteHttpLoader = QuoteModelHelper.getQuoteHttpLoader()
    // K-line data per position in the selected list
    private var klineDataMap = mutableMapOf<Int, List<KLineData>>()



    companion object {

        // The symbol is stored under "key_stock_id", which initSelectedView reads; a null symbol
        // opens the screen with nothing preselected.
        @JvmStatic
        fun start(context: Context, symbol: String?) {
            val intent = Intent(context, KCompareSelectActivity::class.java)
            intent.putExtra("key_stock_id", symbol)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_k_compare_search
    }

    /**
     * The keyboard is hidden after super.finish(), using the window token of the search field.
     */
    override fun finish() {
        super.finish()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(searchEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    /**
     * Listeners are attached first, then the search and selected adapters are created; the watcher
     * only touches mSearchAdapter when the text changes, which cannot happen before initSearchView
     * has run.
     */
    override fun initBaseView() {
        super.initBaseView()
        // Setting empty text fires the watcher's empty branch, which hides this icon and clears
        // the results.
        clearIcon.setOnClickListener { searchEdit.setText("") }

        actionButton.setOnClickListener { onActionClick() }

        searchEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // An empty keyword does not start a query; it clears the results and shows the
                // empty view right away.
                if(TextUtils.isEmpty(s)){
                    clearIcon.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    searchResults.clear()
                    mSearchAdapter.setDataList(searchResults)
                    mSearchAdapter.notifyDataSetChanged()
                }else{
                    clearIcon.visibility = View.VISIBLE
                    searchStocks(s.toString())
                }

            }
        })

        // The chart and the landscape icon both open the full-screen view with the raw Stock
        // objects of the current selection.
        multiKlineView.setOnClickListener {
            MultiKlineActivity.start(this, ArrayList(selectedStocks.map { stock -> stock.stock }))
        }

        landIcon.setOnClickListener {
            MultiKlineActivity.start(this, ArrayList(selectedStocks.map { stock -> stock.stock }))
        }

        initSearchView()

        initSelectedView()
    }

    /**
     * Preselects the stock passed to start(), marked selected, and loads its K-lines immediately;
     * the permission check for it runs later, in onResume.
     */
    private fun initSelectedView() {
        val currentStockId = intent.getStringExtra("key_stock_id")
        val currentStock = if(currentStockId !=null)Stock.newStock(currentStockId)else null
        if(currentStock !=null){
            val kStock = KStock(currentStock)
            kStock.isSelected = true
            selectedStocks.add(kStock)
            // Right after the add the list is never empty, so the state layout is always made
            // visible here.
            stateLayout.visibility = if(selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            getMultiKlineData()
        }
        mSelectedAdapter = KSearchAdapter(this)
        mSelectedAdapter.setDataList(selectedStocks)
        selectedRecycler.adapter = mSelectedAdapter
        mSelectedAdapter.setOnItemClickListener { _, item ->
            onSelectedRemoved(item)
        }
    }

    /**
     * Removes the tapped chip and clears the matching search row's flag; both lookups rely on
     * KStock equality (equals), not object identity.
     */
    private fun onSelectedRemoved(item: KStock) {
        selectedStocks.remove(item)
        mSelectedAdapter.setDataList(selectedStocks)
        mSelectedAdapter.notifyDataSetChanged()

        searchResults.find {
            it == item
        }?.isSelected = false
        mSearchAdapter.notifyDataSetChanged()
        selectedGroup.visibility = if(selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        stateLayout.visibility = if(selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        // A visible permission prompt takes the chart area's place, so no K-line request is made
        // while it is shown.
        if(updatePermissionTip()){
            return
        }
        getMultiKlineData()
    }

    // Shows the US index permission prompt when needed; returns true while it is shown
    private fun updatePermissionTip():Boolean{
        // The prompt depends only on whether any selected stock is a US index and whether
        // usIndexQuotePermission is exactly 2; the account state below only picks the wording.
        val containUsStock = selectedStocks.any { StockTypeChecker.isUsIndex(it.stock) }
        // Bit 0x02 of extendStatus is tested on its own; for example, extendStatus 3 (binary 11)
        // gives true and 1 gives false.
        val isExtended = (SingleManager.getUserInfo().extendStatus and 0x02) == 0x02
        val showNoPermission =
            containUsStock && SingleManager.getUserInfo().usIndexQuotePermission != 2
        noPermissionLayout.visibility = if(showNoPermission) View.VISIBLE else View.GONE
        // The branches are checked in order: no opened account, then not extended, then permission
        // below the highest level. If none of them matches, the text from an earlier call stays in
        // place.
        if(showNoPermission){
            if(!SingleManager.getUserInfo().isOpenedAccount){
                tipsText.text = ResUtils.getTopString(R.string.us_index_quote_open_account_tip)
                actionButton.text = ResUtils.getTopString(R.string.quote_open_account)
            }
            else if(!isExtended){
                tipsText.text = ResUtils.getTopString(R.string.quote_declare_tips)
                actionButton.text = ResUtils.getTopString(R.string.quote_declare)
            }
            else if(SingleManager.getUserInfo().usIndexQuotePermission < SingleManager.getUserInfo().highestUSIndexQuotePermission){
                tipsText.text = ResUtils.getTopString(R.string.permission_msg_short)
                actionButton.text = ResUtils.getTopString(R.string.get_permission)
            }

            // When the theme drawables are not loaded, the background image is replaced with a
            // plain foreground colour.
            if(!DrawableLoader.getInstance().isLoaded()){
                bgImage.setImageDrawable(null)
                bgImage.setBackgroundColor(ResUtils.getTopColor(R.color.colorForeground))
            }
        }
        return showNoPermission
    }

    /**
     * Re-checked on every resume so that changes made on the login, statement or permission
     * screens show up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionTip()
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Sends one K-line request per selected stock and resets each slot from 0 to size-1 to an
     * empty list first, so a stock with no response is drawn with no data.
     */
    private fun getMultiKlineData() {
        if (selectedStocks.isEmpty()) return
        val observers = mutableListOf<Observable<QuoteHttpResponse<KLineResponse>>>()
        selectedStocks.forEachIndexed { index, stock ->
            observers.add(
                quoteHttpLoader.queryKLineDatas(
                    stock.stock,
                    "7",
                    "0",
                    "1",
                    "220",
                    SingleManager.getUserInfo().getQuotePermission(stock.stock.market)
                )
            )
            klineDataMap[index] = emptyList()
        }

        if(observers.isEmpty()) return

        stateLayout.showLoadingView()
        // mergeDelayError lets every request finish before an error is reported. Responses arrive
        // in any order, so onNext matches each one to its slot by code and market rather than by
        // arrival order.
        Observable.mergeDelayError(observers)
            .compose(RxSchedulers.io_main())
            .subscribe(object :NextObserver<QuoteHttpResponse<KLineResponse>>(){
                override fun onNext(t: QuoteHttpResponse<KLineResponse>) {
                    super.onNext(t)
                    (t.data as KLineResponse?)?.let {
                        it.toKLineDatas()?.let { datas ->
                            val index = selectedStocks.indexOfFirst { stock ->
                                stock.stock.code == it.code && stock.stock.market == it.market
                            }
                            klineDataMap[index] = datas
                        }
                    }
                }

                // On error the loading view is replaced by the error view and onComplete does not
                // run, so the chart is not updated.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    stateLayout.showErrorView()
                }

                // The chart is drawn only once, after all responses are in, with the map and the
                // stock list in the same order.
                override fun onComplete() {
                    super.onComplete()
                    stateLayout.showSuccessView()
                    multiKlineView.setKLineNode(klineDataMap, selectedStocks.map { it.stock })
                }
            })
    }


    /**
     * Search rows toggle selection; the adapter is given its data later, by the watcher and by
     * updateSearchResults.
     */
    private fun initSearchView() {
        mSearchAdapter = KSearchAdapter(this)
        searchRecycler.adapter = mSearchAdapter
        mSearchAdapter.setOnItemClickListener { _, item ->
            onSearchItemClick(item)
        }
    }

    /**
     * Toggles an item. When three stocks are already selected, a fourth is refused with a toast
     * and nothing else changes; removal works at any size.
     */
    private fun onSearchItemClick(item: KStock) {
        if(item.isSelected){
            selectedStocks.remove(item)
            item.isSelected = false
        }else{
            if(selectedStocks.size >= 3){
                Tip.showErrorToastById(R.string.charts_stock_select_max)
                return
            }else{
                selectedStocks.add(item)
                item.isSelected = true
            }
        }
        // The search rows are redrawn so the new selection flag shows, and the selected list is
        // passed to its adapter again.
        mSearchAdapter.notifyDataSetChanged()
        mSelectedAdapter.setDataList(selectedStocks)
        mSelectedAdapter.notifyDataSetChanged()
        selectedGroup.visibility = if(selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        stateLayout.visibility = if(selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        if(updatePermissionTip()){
            return
        }
        getMultiKlineData()
    }


    /**
     * Any keyword that differs from the current text of the field is dropped before it reaches the
     * query.
     */
    private fun searchStocks(keyword: String) {
        if(!TextUtils.equals(keyword, searchEdit.text.toString())){
            return
        }

        // The adapter keeps this keyword, and onSuccess compares each result against it to throw
        // away answers to older keywords.
        mSearchAdapter.setKeyword(keyword)

        val disposable = searchDisposable
        var debounce : Long = 0

        // Debounce: the first query starts at once, but if a query is still pending it is disposed
        // and the new one waits 200 ms. Typing "A" then "B" quickly cancels "A" and sends "B"
        // after 200 ms.
        if(disposable!=null && !disposable.isDisposed){
            disposable.dispose()
            debounce = 200L
        }

        // Markets to search and types to exclude come from the feature strategy.
        val featureStrategy = SingleManager.getFeatureStrategy()


        val stocksStream = QuoteManager.buildStocksStream(
            keyword, 0, 50,
            featureStrategy.searchMarket.toTypedArray(), null, null, null, null,
            0, null, null, featureStrategy.excludeType3.toIntArray()
        )

        // Non-SHSC stocks are excluded only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not.
        if(featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT)
            && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN)){
            stocksStream.setExcludeNotSHSC(1)
        }
        QuoteModelHelper.getQuoteManager().requestStream(stocksStream)
            .delaySubscription(debounce, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>(){
                // The disposable is stored on subscribe so that the next keystroke can cancel this
                // query while it is pending.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    searchDisposable = d
                }

                // Results are turned into new KStock objects, and each one is flagged as selected
                // when a selected stock has the same id. This keeps checkmarks correct across
                // searches.
                override fun onSuccess(t: StocksStream) {
                    super.onSuccess(t)
                    if(t.isSuccessed){
                        val stocks = t.stocks
                        // Ignore results for a keyword that is no longer current
                        if(t.keyword != mSearchAdapter.getKeyword()) return
                        // A successful response with no stock list is shown the same way as an
                        // empty result.
                        if(stocks == null){
                            updateSearchResults(null)
                        }else{
                            val list  = mutableListOf<KStock>()
                            stocks.forEach {
                                val kStock = KStock(it)
                                val selected = selectedStocks.find { select -> select.stock.id == it.id } != null
                                kStock.isSelected = selected
                                list.add(kStock)
                            }
                            updateSearchResults(list)
                        }
                    }else{
                        updateSearchResults(null)
                        // A failed stream always clears the results, but it shows the network
                        // toast only when an error is present and its code is not 806000.
                        if(t.error != null && t.error.errorCode != 806000){
                            Tip.showShortToastById(R.string.network_error_try_again)
                        }

                    }

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showShortToastById(R.string.network_error_try_again)
                }
            })
    }


    /**
     * Replaces the contents of searchResults rather than the list object, so the adapter keeps the
     * same list reference. The empty view then follows the adapter's item count.
     */
    private fun updateSearchResults(list: MutableList<KStock>?) {
        searchResults.clear()
        if(list != null){
            searchResults.addAll(list)
        }
        mSearchAdapter.setDataList(searchResults)
        if(mSearchAdapter.itemCount == 0){
            showEmptyView()
        }else{
            hideEmptyView()
        }
    }

    private fun showEmptyView(){
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    /**
     * Handles the prompt's button, checking in order: login, opened account, the extendStatus 0x02
     * bit, then whether permission is below the highest level. When none of these applies it goes
     * to the trade page.
     */
    private fun onActionClick() {
        val permission = (SingleManager.getUserInfo().extendStatus and 0x02) == 0x02
        if(!SingleManager.getUserInfo().isLogin){
            LoginActivity.start(this)
            return
        }

        if (!SingleManager.getUserInfo().isOpenedAccount) {
            RouteDispatcher.jump(this, "fentaLor-goto://main_trade")
            return
        }

        if(!permission){
            // After the statement screen returns, quote permissions are refreshed and the prompt
            // is evaluated again.
            UsQuoteStatementActivity.start(this) { activity, requestCode, resultCode, data ->
                onStatementResult(activity, requestCode, resultCode, data)
            }
        }else{
            if(SingleManager.getUserInfo().usIndexQuotePermission < SingleManager.getUserInfo().highestUSIndexQuotePermission
            ){
                // The refresh is bound to this activity's lifecycle, and the prompt is updated
                // when it reports back.
                UserUtil.refreshQuoteAuth(this, true, bindToLifecycle<Any>()){ o ->
                    onPermissionGranted(o)
                }
            }else{
                RouteDispatcher.jump(this, "fentaLor-goto://main_trade")
            }

        }
    }

    /**
     * onAccountOpened and onPermissionGranted both ignore their argument and only re-run the
     * permission check.
     */
    private fun onAccountOpened(it: Any?) {
        updatePermissionTip()
    }

    private fun onPermissionGranted(it: Any?) {
        updatePermissionTip()
    }
    private fun onStatementResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?) {
        UserUtil.refreshQuoteAuth(this, true, bindToLifecycle<Any>()){
            onAccountOpened(it)
        }
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }
}
