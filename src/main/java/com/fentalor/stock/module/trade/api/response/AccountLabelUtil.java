package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

/**
 * Names a fund account for the transfer screen: its type and its number.
 */
public class AccountLabelUtil {

    public static String getLabel(FundAllocateInfoResponse.FundAllocateAccount account) {
        int type = account.isCrypto() ? R.string.virtual_asset_account
                : "M".equalsIgnoreCase(account.getAssetProp()) ? R.string.account_type_margin
                : R.string.account_type_cash;
        return ResUtils.getString(type) + " (" + account.getFundAccount() + ")";
    }
}
