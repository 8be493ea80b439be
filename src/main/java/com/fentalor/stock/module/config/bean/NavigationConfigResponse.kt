/*
 * Holds a navigation config whose function map stores on/off flags keyed by feature code.
 */
package com.fentalor.stock.module.config.bean

import androidx.annotation.Keep

@Keep
data class NavigationConfigResponse(
    val appType: Int = 63,
    val function: MutableMap<String, Boolean> = linkedMapOf(),
    val version: Int = 0,
    val grayscale: Boolean? = false
)
