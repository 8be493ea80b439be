package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.yx.basic.common.feature.Feature;

import java.util.Arrays;
import java.util.List;

/**
 * The catalogue of account cards, in display order, with the latest account summary they read
 * their cards from.
 */
public final class AssetAccounts {
    private static final AssetAccount HK = new AssetAccount(1, 30, R.drawable.ic_account_hk,
            R.string.account_hk_stock, Feature.TRADE_ACCOUNT_HK, true);
    private static final AssetAccount US = new AssetAccount(2, 10, R.drawable.ic_account_us,
            R.string.account_us_stock, Feature.TRADE_ACCOUNT_US, true);
    private static final AssetAccount CN = new AssetAccount(3, 40, R.drawable.ic_account_cn,
            R.string.account_cn_stock, Feature.TRADE_ACCOUNT_CN, false);
    private static final AssetAccount US_OPTION = new AssetAccount(4, 11, R.drawable.ic_account_us,
            R.string.account_us_option, Feature.OPTION_STOCK_OP_LIST, false);
    private static final AssetAccount FUND = new AssetAccount(5, 70, R.drawable.ic_account_fund,
            R.string.account_fund, Feature.TRADE_FUND, false);
    private static final List<AssetAccount> ALL = Arrays.asList(HK, US, CN, US_OPTION, FUND);

    private static volatile AssetsResponse assets;

    private AssetAccounts() {
    }

    public static List<AssetAccount> all() {
        return ALL;
    }

    /** The card of the given type, or null. */
    public static AssetAccount ofCardType(int appCardType) {
        for (AssetAccount account : ALL) {
            if (account.getAppCardType() == appCardType) {
                return account;
            }
        }
        return null;
    }

    public static AssetAccount fundAccount() {
        return FUND;
    }

    // The accounts that show today's profit.

    public static AssetAccount firstTodayProfitAccount() {
        return HK;
    }

    public static AssetAccount secondTodayProfitAccount() {
        return US;
    }

    // The accounts that may carry a margin loan.

    public static AssetAccount firstLoanAccount() {
        return HK;
    }

    public static AssetAccount secondLoanAccount() {
        return US;
    }

    public static AssetAccount thirdLoanAccount() {
        return CN;
    }

    public static AssetAccount fourthLoanAccount() {
        return US_OPTION;
    }

    // The accounts that show each holding's share of the market value.

    public static AssetAccount firstValuePercentAccount() {
        return HK;
    }

    public static AssetAccount secondValuePercentAccount() {
        return US;
    }

    /** Keeps the latest summary; the cards read their holdings and orders from it. */
    public static void setAssets(AssetsResponse response) {
        assets = response;
    }

    static AssetsResponse.HoldAssetRespVO holdAssetItemOf(int appCardType) {
        AssetsResponse current = assets;
        if (current == null || current.getHoldAssetRespVOS() == null) {
            return null;
        }
        for (AssetsResponse.HoldAssetRespVO item : current.getHoldAssetRespVOS()) {
            if (item.getAppCardType() == appCardType) {
                return item;
            }
        }
        return null;
    }
}
