/*
 * Reply carrying a single update_count. It stays 1 when the key is absent, because Gson builds the
 * object through its no-argument constructor and runs the initializer.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RoundSowingCheckResponse {

    @SerializedName("update_count")
    private int mUpdateCount = 1;

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public void setUpdateCount(int mUpdateCount) {
        this.mUpdateCount = mUpdateCount;
    }
}
