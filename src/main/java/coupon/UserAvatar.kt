package coupon

/**
 * The face of a session's user: avatar address and nickname.
 */
data class UserAvatar(val avatar: String?, val nickname: String?)
