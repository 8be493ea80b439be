/*
 * Reply whose only content is RoundSowing items read from newsletter_round_sowing, into a list
 * that stays null when the key is missing.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.RoundSowing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 轮播
 */
@Keep
public class RoundSowingResponse {

    @SerializedName("newsletter_round_sowing")
    private List<RoundSowing> roundSowingList;


    /**
     * Returns the parsed list itself, not a copy.
     */
    public List<RoundSowing> getRoundSowingList() {
        return roundSowingList;
    }

    public void setRoundSowingList(List<RoundSowing> roundSowingList) {
        this.roundSowingList = roundSowingList;
    }
}
