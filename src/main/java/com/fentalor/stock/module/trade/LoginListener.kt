/*
 * Handles the trade-password result after the user sets a password: success submits the allocation
 * through the activity, and failure runs the cleanup action.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.utils.UserUtil

class LoginListener(
    private val activity: FundAllocationActivity,
    private val postLogin: () -> Unit
) : UserUtil.TradeAuthCallback {

    override fun onSuccess() {
        activity.submitAllocate(postLogin)
    }

    override fun onFailed(code: Int, msg: String) {
        super.onFailed(code, msg)
        postLogin()
    }
}
