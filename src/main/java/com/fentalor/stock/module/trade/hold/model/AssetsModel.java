/*
 * The chosen market's holdings are fetched from the account summary and published through one
 * LiveData that the pages observe. setMarket picks the market; loadAssets then maps it to a card
 * type, requests the summary, and posts the holding list of the first card of that type.
 */
package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Collections;

/**
 * The order screen's holdings of one market (hk, us, hs), loaded from the account summary and
 * shared by the screen's pages.
 */
public class AssetsModel extends ViewModel {
    private final MutableLiveData<AccountAssetsResponse> assetsData = new MutableLiveData<>();
    /**
     * Stays "hk" until setMarket is called, and changing it does not reload, so loadAssets must
     * follow.
     */
    private String market = "hk";

    public MutableLiveData<AccountAssetsResponse> getAssetsData() {
        return assetsData;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /** Asks for the summary and posts the card of the market (1 HK, 2 US, 3 A-shares). */
    public void loadAssets() {
        // Anything but "us" or "hk", such as "hs" or null, maps to 3.
        int cardType = "us".equals(market) ? 2 : "hk".equals(market) ? 1 : 3;
        TradeLoader.get().getAssets(null).subscribe(new NextObserver<BaseResponse<AssetsResponse>>() {
            @Override
            public void onNext(BaseResponse<AssetsResponse> response) {
                super.onNext(response);
                // A failed or empty response posts nothing, so observers keep the last holdings
                // they got.
                if (!response.isSuccess() || response.getData() == null) {
                    return;
                }
                for (AssetsResponse.HoldAssetRespVO card : response.getData().getHoldAssetRespVOS()) {
                    if (card.getAppCardType() == cardType) {
                        assetsData.setValue(new AccountAssetsResponse(card.getHoldInfos()));
                        return;
                    }
                }
                // When no card has the type, an empty list is posted so that old holdings are
                // cleared.
                assetsData.setValue(new AccountAssetsResponse(Collections.emptyList()));
            }
        });
    }
}
