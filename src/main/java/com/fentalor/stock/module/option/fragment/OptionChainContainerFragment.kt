/*
 * Shows an option chain screen: a horizontal list of maturity dates, a tab row that picks a
 * combined, call or put view, and a child fragment that shows the chain for that view. Logged-in
 * users without bit value 2 in extendStatus see a statement layout instead. Otherwise the maturity
 * dates load through loadOnPermission and queryOptionDates. The chosen date and period type are
 * written to the shared view model, where the child fragments can read them. The settings popup
 * feeds setChainSettings, which saves the chain style and length and pushes them to the view
 * model; a style change rebuilds the three child fragments.
 */
package com.fentalor.stock.module.option.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FagmentOptionChainContainerBinding
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDateFormatter
import com.fentalor.stock.module.option.view.OptionChainPopup
import com.fentalor.stock.module.option.view.OptionChainTabLayout
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.conduct.http.api.response.OptionDateResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.model.Stock
import event.QuotePermissionEvent as QuoteRefreshEvent
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import observer.ResponseObserver
import io.reactivex.rxjava3.disposables.Disposable
import quoteutil.StockTypeChecker
import java.util.concurrent.TimeUnit

class OptionChainContainerFragment : BaseBindFragment<FagmentOptionChainContainerBinding>() {
    /**
     * Chain style 0 builds the T/call-put fragments and any other value builds the list fragments;
     * it is set in getBundleData and changed by setChainSettings.
     */
    private var chainStyle = 0
    /**
     * Backing list of the date adapter, filled by queryOptionDates; an empty list makes onResume
     * and the refresh event reload it.
     */
    private val optionDates = arrayListOf<OptionDateResponse.OptionDateBean>()
    /**
     * Three child fragments indexed by selectedType: index 0 is the combined view, 1 the call view
     * and 2 the put view.
     */
    private lateinit var fragments: Array<Fragment>
    private var selectedType = 0
    private var disposable: Disposable? = null
    /**
     * Read from preferences once per fragment instance, so later saves in setChainSettings are not
     * seen here until the fragment is recreated.
     */
    private val pageCount by lazy {
        SharedPrefsUtils.getTools().getInteger(
            "key_option_chain_page_count", 0
        )
    }

    private val targetMaturityDate by lazy {
        arguments?.getLong("target_maturity_date", 0) ?: 0
    }

    private val isPeriod by lazy {
        arguments?.getBoolean("is_period", false) ?: false
    }

    private val optionType by lazy {
        arguments?.getInt("option_type", 0) ?: 0
    }

    /**
     * getBoolean returns false for a missing key, so the true fallback only applies when the
     * fragment has no arguments at all.
     */
    private val modeActivity by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    private val fromTrade by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    private val mChainSettingsPop by lazy(LazyThreadSafetyMode.NONE) {
        // Built on the first tap of the settings tab; mActivity must be attached by then. Picks
        // are delivered to setChainSettings.
        object : OptionChainPopup(mActivity!!, 2, this@OptionChainContainerFragment::setChainSettings) {
            override fun initTitles(titles: Array<String>, position: Int) {
                val strings = arrayOf(
                    ResUtils.getTopString(R.string.chain_type),
                    ResUtils.getTopString(R.string.chain_amount)
                )
                for (i in titles.indices) {
                    titles[i] = strings[i]
                }
            }

            /**
             * Maps saved values to row indexes in the same order that initConditions adds them:
             * style 0 or 1 to index 0 or 1, and page count 0, 10, 20 or 40 to index 0 to 3. Any
             * other saved value falls back to index 0.
             */
            override fun defaultChecked(checkeds: IntArray, position: Int) {
                //chain styles and chain length
                checkeds[0] = when (chainStyle) {
                    0 -> 0
                    1 -> 1
                    else -> 0
                }
                val oneTime = 10
                val twoTimes = 20
                val threeTimes = 40
                checkeds[position - 1] = when (pageCount) {
                    0 -> 0
                    oneTime -> 1
                    twoTimes -> 2
                    threeTimes -> 3
                    else -> 0
                }
            }

            /**
             * Row 0 holds the chain styles, and style 1 is offered only when the feature is
             * supported, matching getBundleData. Row 1 holds the chain lengths, where 0 stands for
             * all.
             */
            override fun initConditions(conditions: Array<ArrayList<Pair<Int?, String>>>, position: Int) {
                val supportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_STOCK_OP_LIST)
                conditions[0].add(
                    Pair(
                        0,
                        ResUtils.getTopString(R.string.chain_type_straddle)
                    )
                )
                if (supportFeature) {
                    conditions[0].add(Pair(1, ResUtils.getTopString(R.string.chain_type_list)))
                }
                conditions[1].addAll(
                    listOf(
                        Pair(0, ResUtils.getTopString(R.string.all)),
                        Pair(10, ResUtils.getTopString(R.string.chain_amount_10)),
                        Pair(20, ResUtils.getTopString(R.string.chain_amount_20)),
                        Pair(40, ResUtils.getTopString(R.string.chain_amount_40))
                    )
                )
            }
        }
    }

    /**
     * In activity mode the view model is shared through the activity; when embedded it is shared
     * through the parent fragment. Both are used through IOptionViewModel.
     */
    private val viewModel by lazy {
        if (modeActivity) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    /**
     * Checks the user info each time it is read, so a permission refresh shows up without
     * recreating the fragment.
     */
    private val hasExtendStatus: Boolean
        get() = (SingleManager.getUserInfo().extendStatus and 2) == 2

    /**
     * Without the list feature, the style is forced to 0 even if style 1 was saved before.
     */
    override fun getBundleData() {
        super.getBundleData()
        val supportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_STOCK_OP_LIST)
        chainStyle = if (supportFeature) {
            SharedPrefsUtils.getTools().getInteger(
                "key_option_chain_style",
                0
            )
        } else {
            0
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // The user is logged in but lacks the bit, so the statement layout replaces the content
        // and its button opens the statement page.
        if (SingleManager.getUserInfo().isLogin && !hasExtendStatus) {
            mViewBinding.stateView.showSuccessView()
            mViewBinding.statementLayout.visibility = View.VISIBLE
            mViewBinding.contentLayout.visibility = View.GONE
            mViewBinding.statementButton.setOnClickListener {
                UsQuoteStatementActivity.start(requireActivity())
            }
        } else {
            mViewBinding.contentLayout.visibility = View.VISIBLE
            mViewBinding.statementLayout.visibility = View.GONE
            // In the embedded mode, a US option without the bit shows the timeout view. Its
            // reload button goes through checkLoginAndPermission.
            if (!modeActivity && StockTypeChecker.isUsOption(viewModel.optionRelatedStock.value) && !hasExtendStatus) {
                mViewBinding.stateView.showTimeoutView()
            } else if (optionDates.isEmpty()) {
                loadOnPermission()
            } else {
                mViewBinding.stateView.showSuccessView()
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private lateinit var mAdapter: SlimAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragments must exist before showFragment below indexes into them.
        loadFragments(chainStyle)
        setupRecyclerView()
        // The error and timeout refresh buttons share the same styling; both of their reload taps
        // go to checkLoginAndPermission.
        mViewBinding.stateView.getErrorRefreshView()
            .background = ResUtils.getTopDrawable(R.drawable.shape_btn_option)
        mViewBinding.stateView.getErrorRefreshView()
            .setPadding(UIUtil.dip2px(11f), 0, UIUtil.dip2px(11f), 0)
        mViewBinding.stateView.getErrorRefreshView().gravity = Gravity.CENTER

        mViewBinding.stateView.getTimeoutRefreshView()
            .background = ResUtils.getTopDrawable(R.drawable.shape_btn_option)
        mViewBinding.stateView.getTimeoutRefreshView()
            .setPadding(UIUtil.dip2px(11f), 0, UIUtil.dip2px(11f), 0)
        mViewBinding.stateView.getTimeoutRefreshView().gravity = Gravity.CENTER
        mViewBinding.stateView.setFillViewport(true)
        mViewBinding.stateView.setStateHeight(ViewGroup.LayoutParams.MATCH_PARENT)

        mViewBinding.stateView.setOnReloadListener {
            checkLoginAndPermission()
        }
        // An option_type of 1 preselects the call tab, 2 the put tab, and any other value the
        // combined tab.
        val CALL_UP_Selected = when (optionType) {
            1 -> OptionChainTabLayout.Type.CALL_UP
            2 -> OptionChainTabLayout.Type.PUT_DOWN
            else -> OptionChainTabLayout.Type.ALL_TYPE
        }
        selectedType = CALL_UP_Selected.value()
        mViewBinding.chainTab.setDefaultSelectedType(CALL_UP_Selected)
        mViewBinding.chainTab.setMListener(object : OptionChainTabLayout.Listener {
            override fun onTypeSelected(type: OptionChainTabLayout.Type) {
                // The settings tab only opens the popup and leaves selectedType and the shown
                // fragment as they are.
                if (type == OptionChainTabLayout.Type.CHAIN_SETTINGS) {
                    mChainSettingsPop.showAsDropDown(UIUtil.dip2px(270f))
                } else {
                    selectedType = type.value()
                    // Switching tabs hides the other children instead of removing them, so they
                    // keep their state.
                    showFragment(false)
                }
            }
        })
        showFragment(true)
        // A style change from setChainSettings replaces all three fragments and removes the old
        // children.
        viewModel.optionChainStyle.observe(viewLifecycleOwner) {
            loadFragments(it)
            showFragment(true)
        }

        viewModel.marginBottom.observe(viewLifecycleOwner) {
            // Only embedded mode lets marginBottom toggle the tab row.
            if (!modeActivity) {
                ViewVisibilityUtils.setVisible(mViewBinding.chainTab, it)
            }
        }
        // On a quote permission event, a US option in embedded mode without the bit shows the
        // timeout view; otherwise dates are fetched if none are held. The subscription ends with
        // the fragment's lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, QuoteRefreshEvent::class.java).subscribe {
            if (StockTypeChecker.isUsOption(viewModel.optionRelatedStock.value) && !modeActivity && !hasExtendStatus) {
                mViewBinding.stateView.showTimeoutView()
            } else if (optionDates.isEmpty()) {
                loadOnPermission()
            }
        }
    }

    private fun loadFragments(style: Int) {
       // Order matters: showFragment uses selectedType as an index into this array. The boolean
       // passed as the first argument is true for the call fragment and false for the put
       // fragment.
       fragments =  arrayOf(
            if (style == 0) OptionChainTFragment.newInstance(
                modeActivity,
                fromTrade
            ) else OptionChainAllListFragment.newInstance(modeActivity, fromTrade),
            if (style == 0) OptionChainCallPutFragment.newInstance(
                true,
                modeActivity,
                fromTrade
            ) else OptionChainListFragment.newInstance(
                true, modeActivity, fromTrade
            ),
            if (style == 0) OptionChainCallPutFragment.newInstance(
                false,
                modeActivity,
                fromTrade
            ) else OptionChainListFragment.newInstance(
                false, modeActivity, fromTrade
            )
        )
    }

    /**
     * maturity date list
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        mViewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Adds 8dp of right spacing to every date chip except the last one.
                    if (parent.getChildAdapterPosition(view) != optionDates.size - 1) {
                        outRect.right = UIUtil.dip2px(8f)
                    }
                }
            })
            mAdapter = SlimAdapter.create().register(
                R.layout.item_option_chain_date, OptionDateResponse.OptionDateBean::class.java
            ) { t: OptionDateResponse.OptionDateBean, injector: IViewInjector ->
                val itemView = injector.itemView()
                val maturityDate = t.maturityDate
                val liveDate = viewModel.maturityDateLiveData.value
                val maturityPeriodType = viewModel.maturityPeriodTypeLiveData.value
                // A date is selected only when both the date and the period type match. A period
                // type 0 date yields two entries with the same date, so the type tells them apart.
                itemView.isSelected = liveDate != null && maturityDate == liveDate
                        && (maturityPeriodType != null && t.maturityPeriodType == maturityPeriodType)
                val textView = injector.findViewById<TextView>(R.id.tv_content)
                textView.text = OptionDateFormatter.format(t)
                // period type 1 is marked with the week icon
                if (t.maturityPeriodType == 1) {
                    ResUtils.setRightDrawableSized(
                        mActivity,
                        textView,
                        R.drawable.ic_week_option,
                        UIUtil.dip2px(15f),
                        UIUtil.dip2px(15f)
                    )
                } else {
                    textView.setCompoundDrawables(null, null, null, null)
                }
                // notifyDataSetChanged only schedules the rebind for the next layout pass, so the
                // rebind sees both values set below.
                injector.itemView().setOnClickListener {
                    mAdapter.notifyDataSetChanged()
                    viewModel.maturityPeriodTypeLiveData.value = t.maturityPeriodType
                    viewModel.maturityDateLiveData.value = t.maturityDate
                }
            }.attachTo(this).updateData(optionDates)
        }
    }

    private fun showFragment(clearOld: Boolean) {
        // getOrNull makes an out-of-range selectedType do nothing.
        val fragment = fragments.getOrNull(selectedType)
        if (fragment != null) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val fragments1 = fragmentManager.fragments
            for (fg in fragments1) {
                // clearOld removes every child fragment, including ones from an earlier style;
                // otherwise the children are only hidden.
                if (clearOld) {
                    transaction.remove(fg)
                } else {
                    transaction.hide(fg)
                }
            }
            if (fragment.isAdded) {
                // The commit runs synchronously, so isAdded is already up to date on the next
                // call.
                transaction.show(fragment).commitNowAllowingStateLoss()
            } else {
                transaction.add(R.id.container_option_fragment, fragment).commitNowAllowingStateLoss()
            }
        }
    }

    // opens login, refreshes the quote permission or opens the permission page
    private fun checkLoginAndPermission() {
        if (SingleManager.getUserInfo().isLogin) {
            // A US option in embedded mode refreshes the quote permission, through the host
            // activity when it is StockDetailActivity and otherwise through UserUtil, which then
            // reloads the dates.
            if (StockTypeChecker.isUsOption(viewModel.optionRelatedStock.value) && !modeActivity) {
                if (mActivity is StockDetailActivity) {
                    (mActivity as StockDetailActivity).refreshQuotePermission(true)
                } else {
                    UserUtil.refreshQuoteAuth(mActivity, true, bindToLifecycle<Any>()) {
                        queryOptionDates()
                    }
                }
            } else {
                // In other cases, a usoQuotePermission below 2 opens the market permission web
                // page, and the reload does nothing else.
                if (SingleManager.getUserInfo().usoQuotePermission < 2) {
                    // go to open transaction market permission
                    CommonWebViewActivity.start(
                        context, "",
                        HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")
                                + "?market=usoption"
                    )
                }
            }
        } else {
            LoginActivity.start(mActivity)
        }
    }

    private fun loadOnPermission() {
        // Not logged in shows the error view, whose reload button leads to login through
        // checkLoginAndPermission.
        if (!SingleManager.getUserInfo().isLogin) {
            mViewBinding.stateView.showErrorView()
            return
        }
        // Without the bit, the method returns quietly and leaves the view as onResume set it.
        if (!hasExtendStatus) return
        if (SingleManager.getUserInfo().usoQuotePermission < 2) {
            // The user info is refreshed first, and the dates are queried whether the refresh
            // succeeds or fails. queryOptionDates shows the error view if the permission is still
            // below 2.
            UserUtil.fetchUserInfo(context as BaseActivity, object : UserUtil.UserInfoCallback {
                override fun onSucceeded() {
                    queryOptionDates()
                }

                override fun onFailed(errorCode: Int, errMsg: String) {
                    queryOptionDates()
                }
            })
        } else {
            queryOptionDates()
        }
    }

    /**
     * Cancels the pending or running date request stored by onSubscribe, if one is still live.
     */
    fun dispose() {
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun queryOptionDates() {
        // The getter result is kept in a local once, so both checks below use the same snapshot.
        val hasExtendStatus = hasExtendStatus
        if (SingleManager.getUserInfo().usoQuotePermission < 2 && hasExtendStatus) {
            mViewBinding.stateView.showErrorView()
            return
        }
        // With no related stock or an empty stock id there is nothing to query, and the view state
        // is left unchanged.
        val stock: Stock = viewModel.optionRelatedStock.value ?: return
        if (TextUtils.isEmpty(stock.id)) {
            return
        }
        // Cancels any earlier request, so an older response cannot overwrite a newer one.
        dispose()
        // The request starts 300 ms after subscribing and is cut off when the fragment pauses;
        // onResume queries again if no dates arrived.
        QuoteModelHelper.getQuoteHttpLoader()
            .queryOptionDate(stock.market, stock.code)
            .delaySubscription(300, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(LifecycleEvent.PAUSE))
            .subscribe(object : ResponseObserver<QuoteHttpResponse<OptionDateResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.stateView.showErrorView()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                override fun onNext(t: QuoteHttpResponse<OptionDateResponse>) {
                    super.onNext(t)
                    val data: OptionDateResponse? = t.data
                    val list = data?.list
                    if (list.isNullOrEmpty()) {
                        mViewBinding.stateView.showEmptyView()
                    } else {
                        mViewBinding.stateView.showSuccessView()
                        // The list is cleared only when data arrived, so an empty response keeps
                        // the old dates and only shows the empty view.
                        optionDates.clear()
                        list.forEach {
                            optionDates.add(it)
                            // a period type 0 date becomes type 2 and gets an extra type 1 entry
                            if (it.maturityPeriodType == 0) {
                                // The server object is changed in place, so list[0] below sees
                                // type 2 and not 0. Example: [A type 0, B type 1] becomes [A type
                                // 2, A' type 1, B type 1].
                                it.maturityPeriodType = 2
                                val weekBean = OptionDateResponse.OptionDateBean().apply {
                                    maturityDate = it.maturityDate
                                    maturityPeriodType = 1
                                    remainingTime = it.remainingTime
                                }
                                optionDates.add(weekBean)
                            }
                        }
                        // A target date picks the entry whose type fits isPeriod: true matches
                        // type 1 and false matches type 2. In the example above, A's date with
                        // isPeriod true selects index 1.
                        if (targetMaturityDate != 0L) {
                            for ((index, date) in optionDates.withIndex()) {
                                val maturityDate = date.maturityDate
                                if (maturityDate == targetMaturityDate &&
                                    (isPeriod && date.maturityPeriodType == 1
                                            || !isPeriod && date.maturityPeriodType == 2)
                                ) {
                                    viewModel.maturityPeriodTypeLiveData.value =
                                        date.maturityPeriodType
                                    viewModel.maturityDateLiveData.value = maturityDate
                                    mAdapter.notifyDataSetChanged()
                                    mViewBinding.recyclerView.scrollToPosition(index)
                                    // Returns on the first match, so the fallback to the first
                                    // date below is skipped.
                                    return
                                }
                            }
                        }
                        // With no target, or no match, the first server entry is selected; the
                        // list index 0 also matches optionDates index 0.
                        viewModel.maturityPeriodTypeLiveData.value = list[0].maturityPeriodType
                        viewModel.maturityDateLiveData.value = list[0].maturityDate
                        mAdapter.notifyDataSetChanged()
                        mViewBinding.recyclerView.scrollToPosition(0)
                    }
                }
            })
    }

    fun setChainSettings(
        condition: List<Pair<Int?, String>>
    ) {
        // A null style, or a first row that is not an Int, falls back to style 0. Only a real
        // change rebuilds the fragments through the observer in onViewCreated.
        val style = condition[0].first as Int? ?: 0
        if (style != chainStyle) {
            chainStyle = style
            viewModel.optionChainStyle.value = style
            SharedPrefsUtils.getTools().saveInteger("key_option_chain_style", chainStyle)
        }
        // The length goes to the view model as given, null included, but a null is saved as 10.
        viewModel.optionChainLen.value = condition[1].first
        SharedPrefsUtils.getTools().saveInteger("key_option_chain_page_count", condition[1].first as Int? ?: 10)
    }

    companion object Creator {
        /**
         * Only option_type, target_maturity_date and is_period are copied from arguments; missing
         * keys become 0 or false.
         */
        fun newInstance(modeActivity: Boolean, fromTrade: Int, arguments: Bundle? = null): OptionChainContainerFragment {
            val bundle = Bundle().apply {
                putBoolean("KEY_MODE_ACTIVITY", modeActivity)
                putInt("from_trade", fromTrade)
                arguments?.let {
                    putInt("option_type", arguments.getInt("option_type", 0))
                    putLong("target_maturity_date", it.getLong("target_maturity_date", 0))
                    putBoolean("is_period", it.getBoolean("is_period"))
                }
            }
            return OptionChainContainerFragment().apply {
                this.arguments = bundle
            }
        }
    }

}
