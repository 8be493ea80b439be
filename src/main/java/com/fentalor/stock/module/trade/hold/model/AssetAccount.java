package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.feature.Feature;

/**
 * One kind of account card on the asset page. appCardType identifies the card in the summary;
 * accountType is the account's kind (10 US, 11 US options, 30 HK, 40 A-shares, 70 funds).
 */
public class AssetAccount {
    private final int appCardType;
    private final int accountType;
    private final int iconRes;
    private final int nameRes;
    private final Feature feature;
    private final boolean todayProfit;

    AssetAccount(int appCardType, int accountType, int iconRes, int nameRes, Feature feature, boolean todayProfit) {
        this.appCardType = appCardType;
        this.accountType = accountType;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.feature = feature;
        this.todayProfit = todayProfit;
    }

    public int getAppCardType() {
        return appCardType;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getDisplayName() {
        return ResUtils.getTopString(nameRes);
    }

    /** The feature that offers this account. */
    public Feature getFeature() {
        return feature;
    }

    /** This account's card of the latest summary, or null when the summary has none. */
    public AssetsResponse.HoldAssetRespVO getHoldAssetItem() {
        return AssetAccounts.holdAssetItemOf(appCardType);
    }

    /** The user holds this account: the latest summary has its card. */
    public boolean isAvailable() {
        return getHoldAssetItem() != null;
    }

    public boolean hasTodayProfit() {
        return todayProfit;
    }

    public boolean isTodayProfitHidden() {
        return !todayProfit;
    }

    /** The card opens a detail page once the summary has it. */
    public boolean hasAssetDetail() {
        return isAvailable();
    }
}
