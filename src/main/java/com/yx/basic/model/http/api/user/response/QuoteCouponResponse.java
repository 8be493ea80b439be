package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * How many unused quote coupons the user holds.
 */
@Keep
public class QuoteCouponResponse {
    private int unusedCount;

    public boolean hasQuoteCoupon() {
        return unusedCount > 0;
    }
}
