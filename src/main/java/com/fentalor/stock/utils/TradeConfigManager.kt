package com.fentalor.stock.utils

import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.module.config.bean.OrganizationInfo
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.HttpEngine
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.http.engine.base.RxSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import retrofit2.http.GET

/**
 * The configs the server hands out, kept across starts: the navigation config names the features
 * the app offers (a debug config, once saved, takes its place); the organization info names the
 * broker and its customer service.
 */
object TradeConfigManager {
    @JvmField
    val instance: TradeConfigManager = this

    private const val KEY_NAVIGATION_CONFIG = "key_navigation_config"
    private const val KEY_DEBUG_NAVIGATION_CONFIG = "key_debug_navigation_config"
    private const val KEY_ORGANIZATION_INFO = "key_organization_info"
    private const val KEY_GTD_EXPIRE_DAY = "key_gtd_expire_day"

    private var gtdExpireDayFetched = false

    /** The virtual-asset derivatives ("hk03066"), as the server last gave them in this run. */
    private var vaDerivatives: List<String>? = null

    private val prefs = SharedPrefsTools("trade_config")

    internal interface Api {
        @GET("config/api/get-navigation-config")
        fun getNavigationConfig(): Observable<BaseResponse<NavigationConfigResponse>>

        @GET("config/api/get-organization-info")
        fun getOrganizationInfo(): Observable<BaseResponse<OrganizationInfo>>

        @GET("config/api/get-gtd-expire-day")
        fun getGtdExpireDay(): Observable<BaseResponse<Int>>

        @GET("config/api/get-va-derivatives")
        fun getVaDerivatives(): Observable<BaseResponse<List<String>>>
    }

    val organizationInfo: OrganizationInfo
        get() = read(KEY_ORGANIZATION_INFO, OrganizationInfo::class.java) ?: OrganizationInfo()

    fun getBrokerName(): String? = organizationInfo.brokerName

    fun getNavigationConfig(): NavigationConfigResponse =
        read(KEY_DEBUG_NAVIGATION_CONFIG, NavigationConfigResponse::class.java)
            ?: read(KEY_NAVIGATION_CONFIG, NavigationConfigResponse::class.java) ?: NavigationConfigResponse()

    /** The most days a GTD order may run, as the server last gave it; 0 when not known. */
    fun getGtdExpireDay(): Int = prefs.getInteger(KEY_GTD_EXPIRE_DAY)

    /** Asks the server for the GTD limit once a run (again after a failure). */
    fun fetchGtdExpireDayIfNeeded() {
        if (gtdExpireDayFetched) {
            return
        }
        gtdExpireDayFetched = true
        HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api::class.java).getGtdExpireDay()
            .compose(RxSchedulers.io_main())
            .subscribe({ if (it.isSuccess && it.data != null) prefs.saveInteger(KEY_GTD_EXPIRE_DAY, it.data) else { gtdExpireDayFetched = false } },
                { gtdExpireDayFetched = false })
    }

    fun isVaDerivative(id: String): Boolean = vaDerivatives?.contains(id) == true

    /** Asks the server for the virtual-asset derivatives once a run (again after a failure). */
    fun fetchVaDerivativeIfNeeded() {
        if (vaDerivatives != null) {
            return
        }
        vaDerivatives = emptyList()
        HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api::class.java).getVaDerivatives()
            .compose(RxSchedulers.io_main())
            .subscribe({ vaDerivatives = if (it.isSuccess) it.data ?: emptyList() else null }, { vaDerivatives = null })
    }

    fun getDebugNavigationConfig(): NavigationConfigResponse = getNavigationConfig()

    fun saveDebugNavigationConfig(json: String) {
        prefs.saveString(KEY_DEBUG_NAVIGATION_CONFIG, json)
    }

    /**
     * Downloads the configs and stores them; done runs afterwards on the main thread, whether the
     * download worked or not, unless the returned download is disposed first.
     */
    fun loadAllConfigs(done: Runnable): Disposable {
        val api = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api::class.java)
        return Observable.mergeDelayError(
            api.getNavigationConfig().doOnNext { save(KEY_NAVIGATION_CONFIG, it) },
            api.getOrganizationInfo().doOnNext { save(KEY_ORGANIZATION_INFO, it) })
            .compose(RxSchedulers.io_main())
            .subscribe({}, { done.run() }, { done.run() })
    }

    private fun save(key: String, response: BaseResponse<*>) {
        if (response.isSuccess && response.data != null) {
            prefs.saveString(key, SingleManager.getGson().toJson(response.data))
        }
    }

    private fun <T> read(key: String, type: Class<T>): T? {
        val json = prefs.getString(key, "")
        return if (json.isEmpty()) null else SingleManager.getGson().fromJson(json, type)
    }
}
