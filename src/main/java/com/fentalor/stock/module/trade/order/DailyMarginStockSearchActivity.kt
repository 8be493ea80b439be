/*
 * Searches stocks by keyword within one market at a time, with a tab for each market the user's
 * account allows and a results list over those tabs. The current market starts from the intent
 * extra and is then overridden by the account check or by page selection. Each text change runs
 * doSearch, which cancels any request still running and sends a quote stream request scoped to
 * that market. Responses fill the shared dataList, and responses for an outdated keyword are
 * ignored. Tapping a result posts a SelectStockEvent on the Rx bus and closes the screen.
 */
package com.fentalor.stock.module.trade.order

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockSearchBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.market.DailyMarginStockFragment
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ResUtils as ResourceUtils
import com.fentalor.stock.views.SimpleTextWatcher
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.StocksStream
import event.SelectStockEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class DailyMarginStockSearchActivity : BaseBindActivity<ActivityDailyMarginStockSearchBinding>() {
    private lateinit var mMarket: String
    private val searchKeyEt: EditText by lazy { findViewById(R.id.search_key_et) }
    private val clearIv: ImageView by lazy { findViewById(R.id.search_clear_iv) }
    private val cancelTv: TextView by lazy { findViewById(R.id.search_cancel_tv) }
    private val contentLayout: LinearLayout by lazy { findViewById(R.id.search_content_layout) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.search_recycler_view) }
    private val emptyView: View by lazy { findViewById(R.id.search_empty) }
    private var disposable: Disposable? = null

    private val dataList = ArrayList<Stock>()
    private lateinit var mAdapter: DailyMarginSearchAdapter

    override fun getBundleData() {
        super.getBundleData()
        // Falls back to "hk" when the extra is absent, and initBaseView may still override this
        // when the account allows only one market.
        mMarket = intent.getStringExtra("key_market") ?: "hk"
    }

    override fun initBaseView() {
        super.initBaseView()
        val fList: List<BaseFragment>
        val titles: Array<String>

        // When the account allows both markets there are two tabs, hk first then us, and mMarket
        // keeps the intent value.
        if (SingleManager.getUserInfo()
                .isIntradayAccount("hk") && SingleManager.getUserInfo().isIntradayAccount("us")) {
            fList = arrayOf(
                DailyMarginStockFragment.newInstance(
                    "hk"
                ), DailyMarginStockFragment.newInstance("us")
            ).toList()
            titles = arrayOf(
                ResourceUtils.getString(R.string.hk_stock),
                ResourceUtils.getString(R.string.us_stock)
            )
        } else if (SingleManager.getUserInfo().isIntradayAccount("hk")) {
            mMarket = "hk"
            fList = arrayOf(DailyMarginStockFragment.newInstance("hk")).toList()
            titles = arrayOf(ResourceUtils.getString(R.string.hk_stock))
        } else {
            mMarket = "us"
            fList = arrayOf(DailyMarginStockFragment.newInstance("us")).toList()
            titles = arrayOf(ResourceUtils.getString(R.string.us_stock))
        }

        mViewBinding.viewPager.adapter = FragmentAdapter(supportFragmentManager, fList)
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager, titles)
        // Picks the starting tab, e.g. intent "us" with two tabs gives tab 1, while a single tab
        // always gives 0.
        mViewBinding.tabLayout.currentTab = if (mMarket == "hk" || fList.size == 1) 0 else 1
        mViewBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Runs the current text again against the newly selected market, and the list stays
            // hidden until setData shows the list or the empty view.
            override fun onPageSelected(p0: Int) {
                mMarket = if (p0 == 0) "hk" else "us"
                recyclerView.visibility = View.GONE
                doSearch(searchKeyEt.text.toString())
            }
        })

        clearIv.setOnClickListener {
            searchKeyEt.setText("")
        }

        cancelTv.setOnClickListener {
            searchKeyEt.setText("")
            searchKeyEt.clearFocus()
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                searchKeyEt.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        searchKeyEt.setOnFocusChangeListener { v, hasFocus ->
            cancelTv.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        searchKeyEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every non-empty edit triggers a search; clearing the text empties the results
                // and hides the whole content area.
                if (!TextUtils.isEmpty(s)) {
                    clearIv.visibility = View.VISIBLE
                    contentLayout.visibility = View.VISIBLE
                    doSearch(s.toString())
                } else {
                    clearIv.visibility = View.GONE
                    contentLayout.visibility = View.GONE
                    dataList.clear()
                    mAdapter.setDataList(dataList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = DailyMarginSearchAdapter(this)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { index, item ->
            if (index < 0 || index >= dataList.size) return@setOnItemClickListener
            val stock = dataList[index]
            // The selected stock goes back to whoever listens for SelectStockEvent, and the screen
            // closes right after.
            SingleManager.getRxBus().post(SelectStockEvent(stock))
            finish()
        }
    }

    /**
     * Refills the single dataList instance the adapter holds, treats a null list as empty and
     * switches between the list and the empty view by item count.
     */
    private fun setData(list: List<Stock>?) {
        dataList.clear()
        if (list != null) dataList.addAll(list)
        mAdapter.setDataList(dataList)
        if (mAdapter.itemCount == 0) {
            showEmptyState()
        } else {
            showList()
        }
    }

    override fun onDestroy() {
        // Cancels any request still running so its callbacks cannot touch views after the activity
        // is gone.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showList() {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun doSearch(keyword: String?) {
        // Only a keyword that still matches the field text gets searched, so late calls with an
        // old keyword stop here.
        if (!TextUtils.equals(keyword, searchKeyEt.text.toString())) return
        // Records the keyword in the adapter, where onSuccess checks it to discard responses for
        // earlier keywords.
        mAdapter.setKeyword(keyword)
        var delayMillis = 0L
        // When an earlier request is still running it is cancelled and the new one waits 200 ms
        // before subscribing, so fast typing sends only the last keyword, while a first search or
        // one after completion starts at once.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            delayMillis = 200
        }
        val stream = QuoteManager.buildStocksStream(
            keyword, 0, 50, arrayOf(mMarket), null, intArrayOf(1), 2
        )
        // The response is delivered on the main thread because the callbacks update views
        // directly.
        QuoteModelHelper.getQuoteManager().requestStream(stream).delaySubscription(
            delayMillis, TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleNextObserver<StocksStream>() {
            // A failed request shows a toast but leaves the previous results on screen.
            override fun onError(t: Throwable) {
                super.onError(t)
                Tip.showShortToastById(R.string.network_error_try_again)
            }

            // Keeps the handle so the next doSearch or onDestroy can cancel this request.
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                disposable = d
            }

            override fun onSuccess(t: StocksStream) {
                super.onSuccess(t)
                if (t.isSuccessed) {
                    // Results for a keyword that is no longer current are dropped
                    if (!t.keyword.equals(mAdapter.getKeyword())) return
                    if (t.stocks == null) {
                        setData(null)
                        return
                    }
                    // Copies the returned stocks into a new list before handing it to setData.
                    val stocks: MutableList<Stock> = ArrayList()
                    for (stock in t.stocks) {
                        stocks.add(stock)
                    }
                    setData(stocks)
                } else {
                    // An unsuccessful response clears the results, and a toast appears only when
                    // an error is present with a code other than 806000.
                    setData(null)
                    if (t.error != null && t.error.errorCode != 806000) {
                        Tip.showShortToastById(R.string.network_error_try_again)
                    }
                }
            }
        })
    }
}
