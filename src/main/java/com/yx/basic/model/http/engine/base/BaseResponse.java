package com.yx.basic.model.http.engine.base;

import androidx.annotation.Keep;

/**
 * The envelope of every server answer: a code (0 is success), a message and the data.
 */
@Keep
public class BaseResponse<T> {
    private int code = -1;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
