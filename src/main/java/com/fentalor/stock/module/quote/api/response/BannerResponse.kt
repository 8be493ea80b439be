package com.fentalor.stock.module.quote.api.response

import com.fentalor.stock.module.quote.api.bean.BannerData

/** The banners of one place of the app. */
class BannerResponse {
    var bannerList: List<BannerData>? = null
}
