package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The account summary of the asset page: loads it from the trade server in the chosen currency
 * and keeps it with the page's display state (amounts hidden, loading).
 */
class MultiAssetViewModel : ViewModel() {
    private val assets = MutableLiveData<AssetsResponse?>()
    private val hideAmount = MutableLiveData(false)
    private val currency = MutableLiveData<String?>()
    private val loading = MutableLiveData<Boolean>()
    private val refreshEvent = MutableLiveData<Any>()
    private var disposable: Disposable? = null
    private var active = true

    fun assets() = assets

    fun hideAmount() = hideAmount

    fun currency() = currency

    fun loading() = loading

    fun refreshEvent() = refreshEvent

    /** Loads the summary in the given currency, or the current one; may be called off the main thread. */
    @Synchronized
    fun loadAssets(type: String?) {
        if (!active) return
        disposable?.dispose()
        loading.postValue(true)
        disposable = TradeLoader.get().getAssets(type ?: currency.value)
            .subscribe({ response ->
                loading.value = false
                if (response.isSuccess) {
                    AssetAccounts.setAssets(response.data)
                    assets.value = response.data
                }
            }, { loading.value = false })
    }

    /**
     * Reloads the summary of the stock accounts in the current currency. A failed load leaves the
     * shown summary as it is, so [needHideExceptions] changes nothing here.
     */
    fun refreshAssets(needHideExceptions: Boolean = false) {
        loadAssets(null)
    }

    /** The crypto accounts come with the same summary. */
    fun refreshCryptoAssets(needHideExceptions: Boolean = false) {
        loadAssets(null)
    }

    /** The condition orders come with the summary, so they are reloaded with it. */
    fun updateConditionOrders(current: AssetsResponse) {
        loadAssets(current.currency)
    }

    /** The smart orders come with the summary, so they are reloaded with it. */
    fun updateSmartOrders(current: AssetsResponse) {
        loadAssets(current.currency)
    }

    /** Lets loads run again after [dispose]. */
    @Synchronized
    fun resume() {
        active = true
    }

    /** Stops the running load and ignores loads until [resume]. */
    @Synchronized
    fun dispose() {
        active = false
        disposable?.dispose()
    }

    override fun onCleared() {
        dispose()
    }
}
