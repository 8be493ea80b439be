package com.fentalor.stock.module.quote.api.bean;

import java.util.List;

/**
 * The banners shown together as one row of a list.
 */
public class BannerListBean {
    private List<BannerData> bannerDataList;

    public List<BannerData> getBannerDataList() {
        return bannerDataList;
    }

    public void setBannerDataList(List<BannerData> bannerDataList) {
        this.bannerDataList = bannerDataList;
    }
}
