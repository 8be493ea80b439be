package com.fentalor.stock.bean.market;

/**
 * The row of a multi-segment percent bar.
 */
public class PercentBarItem {
}
