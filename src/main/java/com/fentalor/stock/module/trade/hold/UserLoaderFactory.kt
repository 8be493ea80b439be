/*
 * Builds a fresh UserLoader on each call to create.
 */
package com.fentalor.stock.module.trade.hold

import com.yx.basic.model.http.api.user.UserLoader

object UserLoaderFactory {
    fun create(): UserLoader = UserLoader()
}
