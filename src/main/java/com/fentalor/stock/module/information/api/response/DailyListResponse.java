/*
 * Reply wrapper for the daily reading feed. Gson fills one list of DailyReadNews from daily_list,
 * and the list stays null if the key is absent.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.DailyReadNews;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class DailyListResponse {


    //每日阅读
    @SerializedName("daily_list")
    private List<DailyReadNews> mDailyList;

    public List<DailyReadNews> getDailyList() {
        return mDailyList;
    }

    public void setDailyList(List<DailyReadNews> mDailyList) {
        this.mDailyList = mDailyList;
    }



}
