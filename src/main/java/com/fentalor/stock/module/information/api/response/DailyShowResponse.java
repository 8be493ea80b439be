/*
 * Reply wrapper holding a list of DailyShow items plus two type numbers, one for the current list
 * and one for the preceding request.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.DailyShow;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class DailyShowResponse {

    //每日节目新闻集合
    @SerializedName("daily_show_list")
    private List<DailyShow> mDailyShowList;
    //表示daily_show_list 最后的类型
    @SerializedName("daily_type")
    private int mDailyShowType = 1;
    //表示之前的type
    @SerializedName("pre_daily_type")
    private int mLastDailyShowType = 1;
    public List<DailyShow> getDailyShowList() {
        return mDailyShowList;
    }

    public void setDailyShowList(List<DailyShow> mDailyShowList) {
        this.mDailyShowList = mDailyShowList;
    }

    /**
     * Defaults to 1. The class has an implicit no-argument constructor, so Gson runs the field
     * initializers, and a reply without daily_type keeps 1 rather than 0.
     */
    public int getDailyShowType() {
        return mDailyShowType;
    }

    public void setDailyShowType(int mDailyShowType) {
        this.mDailyShowType = mDailyShowType;
    }

    /**
     * Same rule: a reply without pre_daily_type leaves 1 here.
     */
    public int getLastDailyShowType() {
        return mLastDailyShowType;
    }

    public void setLastDailyShowType(int mLastDailyShowType) {
        this.mLastDailyShowType = mLastDailyShowType;
    }
}
