/*
 * Holds a stock's event reminders as an untyped list of plain Objects.
 */
package com.yx.basic.model.http.api.event.response;

import androidx.annotation.Keep;

import java.util.List;

/** A stock's event reminders. */
@Keep
public class EventNoticeResponse {
    private List<Object> noteList;

    public List<Object> getNoteList() {
        return noteList;
    }
}
