package com.fentalor.stock.utils

import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.HttpEngine
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.http.engine.base.RxSchedulers
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET

/**
 * The configs the server hands out, kept across starts: the navigation config names the features
 * the app offers. A debug config, once saved, takes its place.
 */
object TradeConfigManager {
    @JvmField
    val instance: TradeConfigManager = this

    private const val KEY_NAVIGATION_CONFIG = "key_navigation_config"
    private const val KEY_DEBUG_NAVIGATION_CONFIG = "key_debug_navigation_config"

    private val prefs = SharedPrefsTools("trade_config")

    internal interface Api {
        @GET("config/api/get-navigation-config")
        fun getNavigationConfig(): Observable<BaseResponse<NavigationConfigResponse>>
    }

    fun getNavigationConfig(): NavigationConfigResponse =
        read(KEY_DEBUG_NAVIGATION_CONFIG) ?: read(KEY_NAVIGATION_CONFIG) ?: NavigationConfigResponse()

    fun getDebugNavigationConfig(): NavigationConfigResponse = getNavigationConfig()

    fun saveDebugNavigationConfig(json: String) {
        prefs.saveString(KEY_DEBUG_NAVIGATION_CONFIG, json)
    }

    /**
     * Downloads the configs and stores them; done runs afterwards on the main thread, whether the
     * download worked or not.
     */
    fun loadAllConfigs(done: Runnable) {
        HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api::class.java).getNavigationConfig()
            .compose(RxSchedulers.io_main())
            .subscribe({ response ->
                if (response.isSuccess && response.data != null) {
                    prefs.saveString(KEY_NAVIGATION_CONFIG, SingleManager.getGson().toJson(response.data))
                }
                done.run()
            }, { done.run() })
    }

    private fun read(key: String): NavigationConfigResponse? {
        val json = prefs.getString(key, "")
        return if (json.isEmpty()) null
        else SingleManager.getGson().fromJson(json, NavigationConfigResponse::class.java)
    }
}
