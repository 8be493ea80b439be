package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/**
 * The holdings of one market's account card, from the account summary (AssetsModel).
 */
public class AccountAssetsResponse {
    private final List<HoldInfo> holdInfos;

    public AccountAssetsResponse(List<HoldInfo> holdInfos) {
        this.holdInfos = holdInfos;
    }

    public List<HoldInfo> getHoldInfos() {
        return holdInfos;
    }
}
