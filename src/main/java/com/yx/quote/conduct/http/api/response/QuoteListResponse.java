package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list payload of the quote server.
 */
public class QuoteListResponse<T> {
    @SerializedName("list")
    public List<T> list;
}
