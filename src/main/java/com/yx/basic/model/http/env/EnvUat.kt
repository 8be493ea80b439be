/*
 * Gives the GlobalSetting that AppConnEnvMgr.buildEnvConfig makes from the uat server root.
 */
package com.yx.basic.model.http.env

import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.model.setting.api.entity.GlobalSetting

object EnvUat {
    fun getEnvConfig(): GlobalSetting = AppConnEnvMgr.buildEnvConfig("https://uat.stockapp.example")
}
