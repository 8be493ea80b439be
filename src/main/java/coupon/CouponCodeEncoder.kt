package coupon

import com.yx.basic.common.SingleManager

/**
 * The session of the signed-in user that MainActivity keeps: who it belongs to (uid) and the
 * user's face. It is renewed when another user signs in.
 */
object CouponCodeEncoder {
    var user: UserAvatar? = null

    var uid: Long = 0
        private set

    /** Whether a session was opened for a user. */
    fun isEnabled(): Boolean = user != null

    /** Starts a new session for the current user; keepUser keeps the user's face. */
    fun reset(keepUser: Boolean) {
        uid = SingleManager.getUserInfo().uuid
        if (!keepUser) {
            user = null
        }
    }
}
