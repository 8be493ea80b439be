package com.yx.basic.model.http.api.user.request;

/**
 * The markets to look for in a photo's stock names ("ALL" for every market).
 */
public class PhotoToStockRequest {
    private final String market;

    public PhotoToStockRequest(String market) {
        this.market = market;
    }

    public String getMarket() {
        return market;
    }
}
