package com.fentalor.stock.module.quote.api.bean;

/**
 * The row of the monitor entrance on a market page.
 */
public class MonitorItem {
}
