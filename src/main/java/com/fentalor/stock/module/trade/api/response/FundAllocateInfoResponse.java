package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's fund accounts that money can be moved between, with what each may give in the
 * currency asked for.
 */
@Keep
public class FundAllocateInfoResponse {
    private List<FundAllocateAccount> list;

    public List<FundAllocateAccount> getList() {
        return list == null ? new ArrayList<>() : list;
    }

    @Keep
    public static class FundAllocateAccount {
        private String fundAccount;
        /** "C" cash, "M" margin. */
        private String assetProp;
        private String withdrawBalance;
        private boolean crypto;

        public String getFundAccount() {
            return fundAccount;
        }

        public String getAssetProp() {
            return assetProp;
        }

        public String getWithdrawBalance() {
            return withdrawBalance;
        }

        public boolean isCrypto() {
            return crypto;
        }
    }
}
