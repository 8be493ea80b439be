package com.fentalor.stock.bean;

/**
 * The search history row of the search page.
 */
public class HistoryHeaderBean {
}
