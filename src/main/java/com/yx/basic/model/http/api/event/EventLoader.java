package com.yx.basic.model.http.api.event;

/**
 * The loader of a stock's event reminders; no file asks it for any.
 */
public class EventLoader {
}
