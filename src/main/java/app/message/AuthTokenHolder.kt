package app.message

import com.yx.basic.common.SingleManager

/**
 * The token the message channel authenticates with: the signed-in user's.
 */
object AuthTokenHolder {
    fun getToken(): String? = SingleManager.getUserInfo().token
}
