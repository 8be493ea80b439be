/*
 * Reply for the splash screen query. Gson turns the splashscreen_list array into AdBase items and
 * leaves the list null if the key is absent.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.AdBase;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class QuerySplashAdResponse {


    @SerializedName("splashscreen_list")
    private List<AdBase> adBasesList;


    public List<AdBase> getAdBasesList() {
        return adBasesList;
    }

    public void setAdBasesList(List<AdBase> adBasesList) {
        this.adBasesList = adBasesList;
    }



}
