/*
 * Shows the detail screen for one stock or for a list of stocks, with one StockDetailFragment in a
 * container at a time. The static launchers put either a market and code or a list of ids and a
 * start position into the intent. initViewModel turns these into stocks and position before
 * super.onCreate runs. toggleStock builds a new fragment for the chosen position. A
 * fragment-lifecycle callback then takes the resumed fragment's view model and passes it to the
 * title and bottom bar. A tilt sensor listener, enabled 200 ms after each resume and disabled on
 * pause, can open the landscape screen. Bus events for finishing, switching stock and quote
 * permission are handled here; the switch and permission events are held until onResume.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewStub
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.cryptos.CryptoDetailActivity
import com.fentalor.stock.databinding.ActivityStockQuoteBinding
import com.fentalor.stock.model.storage.sharedpreferences.PreferenceUtils
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.module.quote.stockquote.model.TimeShareModel
import com.fentalor.stock.module.quote.stockquote.views.TimeShareView
import com.fentalor.stock.module.quote.view.stockdetail.StockBottomView
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView
import com.fentalor.stock.utils.DensityUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.NotificationBar
import com.fentalor.stock.views.keyboard.Keyboard
import com.trello.rxlifecycle4.android.ActivityEvent
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.SnapshotTools
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.secu.SecuID
import event.FinishEvent
import event.QuotePermissionEvent
import event.StockSwitchEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import java.util.Stack
import quoteutil.BackStack
import quoteutil.StockTypeChecker

/**
 * Implements INetStateable so that onNetStateChanged can show or hide the network notice.
 */
class StockDetailActivity : BaseBindActivity<ActivityStockQuoteBinding>(), INetStateable {
    companion object {

        /**
         * Lives in the companion, so every instance in the process shares it; NoticeBarListener
         * sets it to false when a notice of type 1 is closed.
         */
        private var rotationAllowed: Boolean = true

        fun setRotationAllowed(allow: Boolean) {
            rotationAllowed = allow
        }

        fun isRotationAllowed(): Boolean {
            return rotationAllowed
        }

        @JvmStatic
        fun startActivity(context: Context, id: SecuID?) {
            // A null id launches nothing.
            if (id == null) return
            startActivity(context, id.market, id.code)
        }

        @JvmStatic
        fun startActivity(context: Context, market: String, code: String) {
            // Crypto markets go to CryptoDetailActivity, so this screen is never opened for them
            // by this launcher.
            if (StockUtils.isCryptosMarket(market)) {
                CryptoDetailActivity.startActivity(context, market, code)
                return
            }
            val intent = Intent(context, StockDetailActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity context, such as the
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("KEY_MARKET", market)
            intent.putExtra("KEY_CODE", code)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, stocks: ArrayList<String>, position: Int) {
            val intent = Intent(context, StockDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putStringArrayListExtra("key_stocks", stocks)
            intent.putExtra("key_position", position)
            context.startActivity(intent)
        }
    }

    /**
     * Lets through only FinishEvents aimed at this class name, so finish requests for other
     * screens are ignored.
     */
    private class ActivityNameFilter : Predicate<FinishEvent> {
        override fun test(event: FinishEvent): Boolean {
            return event.getTargetName() == StockDetailActivity::class.java.name
        }
    }

    /**
     * Null until the first StockDetailFragment resumes; after that it is always the view model of
     * the last resumed fragment.
     */
    private var viewModel: StockDetailViewModel? = null
    private val stocks = mutableListOf<Stock>()

    /**
     * Index into stocks; initViewModel and toggleStock keep it in range, and onSaveInstanceState
     * saves it under KEY_INDEX.
     */
    private var position: Int = 0

    /**
     * Set only in the resume callback, so right after toggleStock it can still point to the
     * fragment being replaced.
     */
    private var fragment: StockDetailFragment? = null
    val backStack = BackStack(Stack())
    /**
     * Scoped to this activity through ViewModelProvider(this).
     */
    private val timeShareModel by lazy { ViewModelProvider(this).get(TimeShareModel::class.java) }
    /**
     * Built lazily on first use; dismissing posts null to the dismiss data, and a date check
     * writes the callback's index into the date index.
     */
    private val timeShareView : TimeShareView by lazy { TimeShareView(this).apply {
        setDismissCallback {
            timeShareModel.getDismissData().postValue(null)
        }

        setDateCheckCallback {
            timeShareModel.getDateIndex().setValue(index)
        }
    } }

    private lateinit var noticeViewStub: ViewStub
    private var noticeBar: NotificationBar? = null
    /**
     * Only the last StockSwitchEvent is kept; onResume applies it once and clears it.
     */
    private var pendingEvent: StockSwitchEvent? = null
    /**
     * Set by a QuotePermissionEvent; onResume clears it and rebuilds the current fragment.
     */
    private var pendingRefresh = false

    val stockTitle: StockTitleView
        get() = mViewBinding.stockTitle

    private lateinit var bottomBarViewStub: ViewStub
    private var bottomView: StockBottomView? = null

    private lateinit var orientationListener: OrientationEventListener
    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT
    // Kept as one instance so that onPause removes the same callback that onResume posted
    private val orientationTask: Runnable = Runnable {
        orientationListener.enable()
    }
    /**
     * The second argument is ignored; a landscape reading rotates only if a fragment has resumed
     * and allows auto-rotation.
     */
    private val orientationCallback: (Int, Boolean) -> Unit = { rotation, _ ->
        fragment?.let { stockFragment ->
            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                if (stockFragment.canAutoRotate()) {
                    tryRotateLandscape()
                }
            }
        }
    }

    /**
     * The notice bar stays uninflated until a network or marquee notice is shown; until then
     * noticeBar is null and the calls on it do nothing.
     */
    private fun initNoticeView() {
        noticeViewStub = mViewBinding.root.findViewById(R.id.stock_notice_view_stub)
        noticeViewStub.setOnInflateListener { stub: ViewStub?, inflated: View? ->
            this@StockDetailActivity.bindNoticeBar(
                stub,
                inflated
            )
        }
    }

    private fun bindNoticeBar(stub: ViewStub?, inflated: View?) {
        noticeBar = inflated as NotificationBar?
        noticeBar?.setOnMarqueeListener(NoticeBarListener())
    }

    /**
     * Returns true once the fragment checks pass, even when system auto-rotate is off and nothing
     * opens. The market and type checks must both fail to stop it: an unsupported market with a
     * supported type still rotates.
     */
    private fun tryRotateLandscape(): Boolean {
        val stockFragment = fragment ?: return false
        if (!stockFragment.canAutoRotate()) return false
        val quote: QuoteInfo? = stockFragment.quoteInfo
        if (StockTypeChecker.isUnsupportedMarket(quote) && StockTypeChecker.isUnsupportedType(quote)) return false
        // Rotation is skipped only when the system reports auto-rotate as switched off
        var autoRotateOn = true
        try {
            // If the setting is missing, autoRotateOn stays true and the finally block still
            // rotates.
            autoRotateOn = Settings.System.getInt(
                getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            YXLog.e(TAG, e)
        } finally {
            if (autoRotateOn) {
                rotateToLandscape()
            }
        }
        return true
    }

    /**
     * Disables the listener first so repeated landscape readings don't open the landscape screen
     * again; onResume enables it again through orientationTask.
     */
    private fun rotateToLandscape() {
        orientationListener.disable()
        YXLog.d(TAG, "autoRotate:跳转横屏")
        // Ids go in the same order as stocks, so position still picks the same stock in the
        // landscape screen.
        val stockList = java.util.ArrayList<String>(stocks.size)
        for (stock in stocks) {
            stockList.add(stock.id)
        }
        StockQuoteLandActivity.startActivity(this, stockList, position, false)
    }

    override fun initBaseView() {
        super.initBaseView()
        // An empty list leaves title, stubs and fragment unset; onCreate already finishes when
        // initViewModel finds no stock.
        if (stocks.isEmpty()) return
        stockTitle.attachStock(stocks.getOrNull(position))
        if (stocks.size > 1) {
            // position may pass either end here, and toggleStock wraps it: with 3 stocks, next
            // from 2 gives 3 and then 0, and previous from 0 gives -1 and then 2.
            stockTitle.setToggleConsumer { next: Boolean ->
                if (next) position++ else position--
                toggleStock(position)
            }
        }
        initNoticeView()
        initBottomView()
        initFragments()
    }

    /**
     * The bottom bar is inflated only when setBottomViewVisibility(true) is first called;
     * bindBottomBar then wires it.
     */
    private fun initBottomView() {
        bottomBarViewStub =
            mViewBinding.root.findViewById<ViewStub>(R.id.bar_bottom_view_stub)
        bottomBarViewStub.setOnInflateListener { stub: ViewStub?, inflated: View? ->
            this@StockDetailActivity.bindBottomBar(
                stub,
                inflated
            )
        }
    }

    /**
     * Uses whatever view model and grey type are current at inflation; later fragment resumes
     * update the bar again through updateViewModel.
     */
    private fun bindBottomBar(stub: ViewStub?, inflated: View?) {
        bottomView = inflated as StockBottomView
        bottomView?.updateViewModel(viewModel, fragment?.getGreyType())
        // The grey-market observer is tied to this activity's lifecycle and is registered only if
        // a view model exists at inflation.
        bottomView?.let { bar ->
            viewModel?.getGreyMarketData()?.observe(this, bar.greyMarketLiveData)
        }
    }

    private fun initFragments() {
        // The callback is registered before the first transaction so the first fragment's resume
        // is caught; false means child fragments are not reported.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentResumed(fm, f)
                    if (f is StockDetailFragment) {
                        val stockDetailViewModel = f.getStockViewModel()
                        YXLog.d(
                            TAG,
                            "onStockDetailFragmentResumed=" + stockDetailViewModel?.stock
                        )
                        fragment = f
                        viewModel = f.getStockViewModel()
                        bottomView?.updateViewModel(viewModel, fragment?.getGreyType())
                        stockTitle.updateViewModel(viewModel)
                    }
                }
            },
            false
        )
        // No toast on first load, and no dismiss, so the lazy TimeShareView is not built at start.
        toggleStock(position, false, false)
    }

    /**
     * initViewModel must run before super.onCreate so stocks and position are ready for anything
     * the base class does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!initViewModel()) {
            // super.onCreate must run even when the activity finishes at once.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        if (null != savedInstanceState) {
            // A saved index replaces the position from the intent when the activity is recreated.
            position = savedInstanceState.getInt("KEY_INDEX", 0)
        }
        super.onCreate(savedInstanceState)

        orientationListener = object : OrientationEventListener(this@StockDetailActivity) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    //摔在地上 传感器垂直于地面
                    return
                }
                // Readings of 0–45, 136–225 and 316–359 degrees count as portrait; 46–135 and
                // 226–315 count as landscape.
                val curOrientation: Int = if (orientation <= 45
                    || (orientation > 135 && (orientation <= 225 || orientation > 315))
                ) Configuration.ORIENTATION_PORTRAIT else
                    Configuration.ORIENTATION_LANDSCAPE
                // Worked example: 80° is landscape with remainder 80, above 75, so it fires. 60°
                // is landscape with remainder 60, so it fires only if the previous reading was
                // portrait.
                val last = orientation % 90
                val deltaRotationOk = (curOrientation
                        == Configuration.ORIENTATION_LANDSCAPE
                        && (last < 15 || last > 75))
                //竖屏突然变成横屏
                val deltaOrientationOk = (lastOrientation
                        == Configuration.ORIENTATION_PORTRAIT
                        && curOrientation == Configuration.ORIENTATION_LANDSCAPE)
                //屏幕自动切换横竖屏
                if (deltaRotationOk || deltaOrientationOk) {
                    YXLog.d(TAG, "竖屏切横屏:orientation=$orientation")
                    orientationCallback.invoke(curOrientation, deltaOrientationOk)
                }
                // Updated on every known reading, so a portrait-to-landscape jump fires once;
                // later readings pass only if they are near a right angle.
                lastOrientation = curOrientation
            }
        }
        // The FinishEvent subscription ends when the activity reaches DESTROY.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this,
            FinishEvent::class.java, ActivityEvent.DESTROY
        ).observeOn(AndroidSchedulers.mainThread())
            .filter(ActivityNameFilter())
            .subscribe(Consumer { event: FinishEvent? -> finish() }
            )

        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockSwitchEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : NextObserver<StockSwitchEvent>() {
                    override fun onNext(t: StockSwitchEvent) {
                        super.onNext(t)
                        // Stored instead of applied, so the fragment swap happens in onResume
                        // while this screen is in front.
                        pendingEvent = t
                    }
                }
            )

        SingleManager.getRxBus().toAutoLifecycleObservable(this, QuotePermissionEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : NextObserver<QuotePermissionEvent>() {
                    override fun onNext(t: QuotePermissionEvent) {
                        super.onNext(t)
                        // Only a US stock option at the current position flags a refresh.
                        if (stocks[position].isUSStockOpt) {
                            pendingRefresh = true
                        }
                    }
                }
            )

        timeShareModel.getTimeShareData()
            .observe(this) { timeShareData ->
                timeShareView.attachToActivity(this)
                // Each emission attaches the view to this activity and shows the data; a null
                // value would throw at the non-null assertion.
                timeShareView.setDate(timeShareData!!)
            }
    }

    /**
     * Returns false when no stock can be built, and onCreate then finishes.
     */
    private fun initViewModel():Boolean {
        val intent = getIntent()
        val stringArrayList = intent.getStringArrayListExtra("key_stocks")
        if (stringArrayList != null) {
            position = intent.getIntExtra("key_position", 0)
            stocks.clear()
            // mapNotNull's result is discarded; stocks is filled by the add inside it, and
            // unparseable ids are skipped.
            stringArrayList.mapNotNull {
                Stock.newStock(it)?.let { stock -> stocks.add(stock) }
            }
            if (stocks.isEmpty()) return false
        } else {
            val market = intent?.getStringExtra("KEY_MARKET")
            val code = intent?.getStringExtra("KEY_CODE")
            val stock = Stock.newStock(market,code) ?: return false
            stocks.clear()
            stocks.add(stock)
        }
        // With 2 stocks and key_position 5, position becomes 0.
        if (position < 0 || position >= stocks.size) {
            position = 0
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        val container = mViewBinding.root.findViewById<FragmentContainerView>(R.id.stock_fragment_container)
        // The 200 ms delay keeps tilt readings from acting the moment the screen resumes, such as
        // on return from landscape.
        container.postDelayed(orientationTask, 200)
        pendingEvent?.let {
            val index = it.getPosition()
            // The switch happens when the event names another position of this list and the
            // stock at that position.
            if (position != index && index in stocks.indices && TextUtils.equals(
                    it.getStockId(),
                    stocks[index].id
                )
            ) {
                toggleStock(index, false)
            }
            pendingEvent = null
        }
        // Rebuilds the fragment for the same stock so it reloads under the new quote permission.
        if (pendingRefresh) {
            pendingRefresh = false
            toggleStock(position, false)
        }
    }

    override fun onPause() {
        super.onPause()
        val container = mViewBinding.root.findViewById<FragmentContainerView>(R.id.stock_fragment_container)
        // Removes the delayed enable too, so the listener cannot come back on after pause.
        container.removeCallbacks(orientationTask)
        orientationListener.disable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases views and drops observers on the last view model; observers from earlier view
        // models are not removed here.
        bottomView?.release()
        stockTitle.release()
        viewModel?.getGreyMarketData()?.removeObservers(this)
    }

    private fun toggleStock(index: Int, toast: Boolean = true, dismissSeltaLix: Boolean = true) {
        // Negative indexes map to the last stock and others wrap by modulo; with 4 stocks, index 4
        // becomes 0 and -1 becomes 3.
        val oldIndex = if (index < 0) stocks.size - 1 else index % stocks.size
        if (oldIndex < 0 || oldIndex >= stocks.size) return
        if (dismissSeltaLix) {
            dismissSeltaLix()
        }
        position = oldIndex
        val stock = stocks[oldIndex]
        // This local shadows the fragment field, which changes only when the new fragment resumes.
        val fragment: BaseFragment = StockDetailFragment()
        val bundle = Bundle()
        bundle.putString("KEY_MARKET", stock.market)
        bundle.putString("KEY_CODE", stock.code)
        bundle.putInt("KEY_INDEX", oldIndex)
        // The target tab index (default -1) and option_param come from the launch intent, so every
        // swapped-in fragment gets the same values.
        bundle.putInt("KEY_TARGET_TAB_INDEX", intent.getIntExtra("KEY_TARGET_TAB_INDEX", -1))
        bundle.putBundle("option_param", intent.getBundleExtra("option_param"))
        fragment.initialization(bundle)

        // commitNowAllowingStateLoss runs the replace at once and does not throw after state is
        // saved.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.stock_fragment_container, fragment)
            .commitNowAllowingStateLoss()
        stockTitle.flipperRestore()
        // Toasts only when a list of two or more lands on its last stock; a single stock at index
        // 0 never toasts.
        if (toast && oldIndex > 0 && oldIndex == stocks.size - 1) {
            Tip.showErrorToastById(R.string.switched_last_stock)
        }
    }

    fun dismissSeltaLix() {
        if (timeShareView.isShown) {
            timeShareView.dismiss()
        }
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    override fun hideKeyboard(view: View?) {
        Keyboard.close()
    }

    /**
     * The index is written before super so it is part of the saved state read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("KEY_INDEX", position)
        super.onSaveInstanceState(outState)
        YXLog.d(TAG, "onSaveInstanceState:outState=$outState")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        YXLog.d(TAG, "onRestoreInstanceState:savedInstanceState=$savedInstanceState")
    }

    //屏幕切换横竖屏方法
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape removes the top padding and hides the status bar. Portrait shows the bar again
        // and, only below API 35, restores padding equal to the status bar height.
        super.onConfigurationChanged(newConfig)
        val controller: WindowInsetsControllerCompat? = ViewCompat.getWindowInsetsController(mRootContentView)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                YXLog.v(TAG, "onConfigurationChanged Landscape")
                mRootContentView.setPadding(0, 0, 0, 0)
                if (controller != null) {
                    controller.hide(
                        WindowInsetsCompat.Type.statusBars(),
                    )
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                YXLog.v(TAG, "onConfigurationChanged Portrait")
                if (Build.VERSION.SDK_INT < 35) {
                    mRootContentView.setPadding(0, DensityUtil.getStatusBarHeight(this), 0, 0)
                }
                if (controller != null) {
                    controller.show(
                        WindowInsetsCompat.Type.statusBars(),
                    )
                }
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // The fragment handles back first; the activity closes only when it declines.
        if (fragment != null && fragment!!.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onNetStateChanged(netState: Boolean) {
        if (netState) {
            noticeBar?.dismissNetNotification()
        } else {
            // The first setVisibility on the stub inflates it and runs bindNoticeBar, so noticeBar
            // is set before it is used on the next line.
            noticeViewStub.setVisibility(View.VISIBLE)
            noticeBar?.showNetNotification()
        }
    }

    fun setNoticeData(data: List<*>?) {
        // Null or empty data hides the marquee; it never inflates the bar.
        if (data == null || data.isEmpty()) {
            noticeBar?.dismissMarqueeNotification()

        } else {
            noticeViewStub.setVisibility(View.VISIBLE)
            noticeBar?.setMarqueeDataList(data)
            noticeBar?.showMarqueeNotification()
        }
    }

    //设置底部是否显示
    fun setBottomViewVisibility(visibility: Boolean) {
        // Uses bottomBarViewStub, which initBottomView sets; the first VISIBLE call inflates the
        // bar.
        bottomBarViewStub.setVisibility(if (visibility) View.VISIBLE else View.GONE)
    }

    /**
     * Builds the same keys the list launcher uses, adding the grey type (1 when no fragment has
     * resumed); stocks with a null id are left out.
     */
    fun getIntentExtras() : Bundle {
        val bundle = Bundle()
        val l = ArrayList<String>()
        val l1 = ArrayList<String>()
        for (stock in stocks) {
            stock.id?.let { l1.add(it) }
        }
        l.addAll(l1)
        bundle.putStringArrayList("key_stocks", l)
        bundle.putInt("key_position", position)
        bundle.putInt("key_grey_type", if (fragment == null) 1 else fragment!!.getGreyType())
        return bundle
    }

    private inner class NoticeBarListener : NotificationBar.MarqueeListener {
        override fun onClick(o: Any?, position: Int) {
            handleClickAction(o as NotificationBar.MarqueeItem?, position)
        }

        override fun onClose(o: Any?, position: Int) {
            handleCloseAction(o as NotificationBar.MarqueeItem?, position)
        }

        private fun handleClickAction(o: NotificationBar.MarqueeItem?, position: Int) {
            // A type 3 click starts a manual quote-permission refresh.
            if (o != null && o.getType() == 3) {
                refreshQuotePermission(true)
            }
        }

        private fun handleCloseAction(o: NotificationBar.MarqueeItem?, position: Int) {
            // Closing type 1 turns off rotationAllowed for the whole process; closing type 2 saves
            // the temp stock's key as a closed notice.
            if (o != null && o.getType() == 1) {
                setRotationAllowed(false)
            }
            if (o != null && o.getType() == 2) {
                viewModel?.tempStock?.let { tempStock ->
                    PreferenceUtils.saveClosedNotice(tempStock.getKey())
                }
            }
        }
    }

    private fun onRefreshPermission(o: Any?) {
        // Ignores its argument, closes any time-share popup and rebuilds the fragment for the
        // current stock.
        toggleStock(position, false, true)
    }

    fun refreshQuotePermission(fromManual: Boolean) {
        // The refresh is bound to this activity's lifecycle, and its result callback rebuilds the
        // fragment.
        UserUtil.refreshQuoteAuth(
            this,
            fromManual,
            bindToLifecycle<Any>(),
            androidx.core.util.Consumer<Any?> {
                onRefreshPermission(it)
            }
        )
    }

    fun snapshot(): Bitmap? {
        val snapshotTools: SnapshotTools = SingleManager.getSnapshotTools()
        val bitmap = snapshotTools.snapshot(mViewBinding.stockContent)
        val bottomBitmap = snapshotTools.snapshot(
            bottomView
        )
        // When the bottom snapshot is null, only the content image is returned; otherwise the
        // bottom image is stacked below it.
        return if (bottomBitmap == null) {
            bitmap
        } else snapshotTools.concatBitmapVertical(bitmap, bottomBitmap)
    }
}
