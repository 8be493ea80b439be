package com.yx.basic.bean

/**
 * Posted after the user switched trade accounts; [isCryptos] tells whether the crypto account was
 * switched.
 */
class SwitchTradeAccountEvent(val isCryptos: Boolean = false)
