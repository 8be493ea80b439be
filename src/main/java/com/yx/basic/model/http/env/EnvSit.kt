/*
 * Gives the GlobalSetting that AppConnEnvMgr.buildEnvConfig makes from the sit server root.
 */
package com.yx.basic.model.http.env

import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.model.setting.api.entity.GlobalSetting

object EnvSit {
    fun getEnvConfig(): GlobalSetting = AppConnEnvMgr.buildEnvConfig("https://sit.stockapp.example")
}
