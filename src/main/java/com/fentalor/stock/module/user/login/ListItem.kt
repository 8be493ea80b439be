package com.fentalor.stock.module.user.login

/**
 * One account that logged in on this device: by phone (areaCode and phone) or by account.
 */
data class ListItem(
    val loginMode: Int,
    val areaCode: String?,
    val phone: String?,
    val account: String?
)
