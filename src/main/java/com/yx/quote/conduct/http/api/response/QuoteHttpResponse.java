package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The quote server's answer: code 0 is success, msg tells why not, data is the payload.
 */
public class QuoteHttpResponse<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
