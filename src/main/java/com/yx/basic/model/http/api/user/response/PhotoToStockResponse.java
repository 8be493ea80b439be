package com.yx.basic.model.http.api.user.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stocks recognised in a photo.
 */
public class PhotoToStockResponse {
    /**
     * Each SerializedName key equals its field name, so renaming a Java field keeps the JSON
     * mapping intact.
     */
    @SerializedName("arr_list")
    public List<ArrListBean> arr_list;

    public static class ArrListBean {
        @SerializedName("market")
        public String market;
        @SerializedName("code")
        public String code;
        @SerializedName("name")
        public String name;
    }
}
