package com.fentalor.stock.module.information.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A page of the recommended feed: the top page, or the page after the item scored lastScore.
 */
@Keep
public class CommendNewsRequestBody {
    @SerializedName("top")
    private boolean top;

    @SerializedName("last_score")
    private Double lastScore;

    public CommendNewsRequestBody(boolean top) {
        this.top = top;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setLastScore(Double lastScore) {
        this.lastScore = lastScore;
    }
}
