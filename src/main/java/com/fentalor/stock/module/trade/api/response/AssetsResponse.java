package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The account summary: totals and the assets by kind, in one currency.
 */
@Keep
public class AssetsResponse {
    private String currency;
    private TotalData totalData;
    private List<AssetKindDetail> assetKindDetailList;

    public String getCurrency() {
        return currency;
    }

    public TotalData getTotalData() {
        return totalData;
    }

    public List<AssetKindDetail> getAssetKindDetailList() {
        return assetKindDetailList;
    }

    @Keep
    public static class TotalData {
        private String totalAssetLocal;
        private String cashBalance;
        private String totalStockMarketValueLocal;
        private String marginValueLocal;
        private String marginValue;
        private String creditAmount;
        private String purchasePower;

        public String getTotalAssetLocal() {
            return totalAssetLocal;
        }

        public String getCashBalance() {
            return cashBalance;
        }

        public String getTotalStockMarketValueLocal() {
            return totalStockMarketValueLocal;
        }

        public String getMarginValueLocal() {
            return marginValueLocal;
        }

        public String getMarginValue() {
            return marginValue;
        }

        public String getCreditAmount() {
            return creditAmount;
        }

        public String getPurchasePower() {
            return purchasePower;
        }
    }

    @Keep
    public static class AssetKindDetail {
        private String assetKind;
        private String currency;
        private String assetLocal;
        private String assetPercentLocal;

        public String getAssetKind() {
            return assetKind;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAssetLocal() {
            return assetLocal;
        }

        public String getAssetPercentLocal() {
            return assetPercentLocal;
        }
    }
}
