/*
 * Holds a protocol's name and its URL, kept intact by code shrinking.
 */
package com.fentalor.stock.module.config.bean

import androidx.annotation.Keep

@Keep
data class ProtocolResponse(
    val protocolName: String,
    val protocolUrl: String
)
