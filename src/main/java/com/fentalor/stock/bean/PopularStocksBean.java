package com.fentalor.stock.bean;

/**
 * The popular stocks row of the search page.
 */
public class PopularStocksBean {
}
