package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import gja.SerializedName;

@Keep
public class StarStatusResponse {

    /**
     * The key is collected; false until set.
     */
    @SerializedName("collected")
    private boolean isStar;

    public boolean isStar() {
        return isStar;
    }

    public void setStar(boolean star) {
        isStar = star;
    }
}
