package com.yx.basic

/**
 * The brokers this app is built for; appType is the type the server knows each by.
 */
enum class Organization(val appType: Int) {
    SHIFU(1),
    FUCHANG(2),
    FUCHANG_HS(3),
    HUAYING(4),
    DIYISHANGHAI(5),
    FUCE(6),
    BETA(7),
    YUANYU(8)
}

/**
 * True when this build is the given broker's (this build's app type is 63).
 */
fun checkType(organization: Organization): Boolean = organization.appType == 63
