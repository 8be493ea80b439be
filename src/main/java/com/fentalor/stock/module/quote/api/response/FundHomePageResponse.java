package com.fentalor.stock.module.quote.api.response;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.google.gson.annotations.SerializedName;
import com.yx.basic.base.BaseApplication;

import java.util.List;
import java.util.Locale;

/**
 * The fund home page's lists.
 */
public class FundHomePageResponse {

    /** A titled list of funds. */
    public static class NormalFundBean {
        @SerializedName("masterTitle")
        public String masterTitle;
        @SerializedName("data")
        public List<DataBean> data;

        public static class DataBean {
            /** The row's index in its list, set when the list is shown. */
            public transient int position;
            @SerializedName("fundId")
            public String fundId;
            @SerializedName("title")
            public String title;
            @SerializedName("apyTypeName")
            public String apyTypeName;
            @SerializedName("apy")
            public double apy;
            @SerializedName("typeDesc")
            public String typeDesc;

            /** The yield in percent with its sign, e.g. "+3.25%". */
            public String getProfit() {
                return String.format(Locale.US, "%+.2f%%", apy);
            }

            public int getProfitColor() {
                int color = apy > 0 ? R.color.rise : apy < 0 ? R.color.fall : R.color.flat;
                return ContextCompat.getColor(BaseApplication.get(), color);
            }

            public String getTypeDesc() {
                return typeDesc;
            }
        }
    }
}
