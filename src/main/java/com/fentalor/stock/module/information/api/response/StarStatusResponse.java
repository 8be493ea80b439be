/*
 * Reply with one flag read from the collected key. The flag reads false when the key is absent or
 * null.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class StarStatusResponse {

    @SerializedName("collected")
    private boolean isStar;

    public boolean isStar() {
        return isStar;
    }

    public void setStar(boolean star) {
        isStar = star;
    }
}
