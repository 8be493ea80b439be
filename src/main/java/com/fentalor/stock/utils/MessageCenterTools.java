package com.fentalor.stock.utils;

/**
 * Helpers of the message center; the badge handler keeps one.
 */
public class MessageCenterTools {
}
