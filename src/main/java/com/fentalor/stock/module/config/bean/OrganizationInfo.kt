package com.fentalor.stock.module.config.bean

import androidx.annotation.Keep

/**
 * The broker behind the app and how its customer service is reached.
 */
@Keep
data class OrganizationInfo(
    val brokerName: String? = null,
    val csEmail: String? = null,
    val csTel: String? = null,
    val csTelArr: List<String>? = null,
    val onlineServiceUrl: String? = null,
    val imUserKey: String? = null
)
