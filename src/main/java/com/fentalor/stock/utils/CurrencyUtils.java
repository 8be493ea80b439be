package com.fentalor.stock.utils;

import com.fentalor.stock.R;

/**
 * Number and currency helpers for amounts and ids the server sends as text.
 */
public class CurrencyUtils {

    /**
     * The whole number in text, or 0 when the text is empty or not a whole number.
     */
    public static long parseValue(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The currency's name ("HKD", "USD", "CNY"); an unknown code is shown as it is.
     */
    public static String getCurrencyName(String currency) {
        if ("HKD".equalsIgnoreCase(currency)) {
            return ResUtils.getString(R.string.currency_hkd);
        } else if ("USD".equalsIgnoreCase(currency)) {
            return ResUtils.getString(R.string.currency_usd);
        } else if ("CNY".equalsIgnoreCase(currency)) {
            return ResUtils.getString(R.string.currency_cny);
        }
        return currency == null ? "" : currency;
    }

    /**
     * The currency's sign ("HK$", "US$", "¥"); an unknown code is shown as it is.
     */
    public static String getSymbol(String currency) {
        if ("HKD".equalsIgnoreCase(currency)) {
            return "HK$";
        } else if ("USD".equalsIgnoreCase(currency)) {
            return "US$";
        } else if ("CNY".equalsIgnoreCase(currency)) {
            return "¥";
        }
        return currency == null ? "" : currency;
    }

    /**
     * The name of an asset kind of the account summary: cash, or the stocks of the currency's
     * market.
     */
    public static String getAssetName(String currency, String assetKind) {
        if ("cash".equals(assetKind)) {
            return ResUtils.formatString(R.string.asset_cash, getCurrencyName(currency));
        }
        if ("USD".equalsIgnoreCase(currency)) {
            return ResUtils.getString(R.string.asset_stock_us);
        } else if ("CNY".equalsIgnoreCase(currency)) {
            return ResUtils.getString(R.string.asset_stock_cn);
        }
        return ResUtils.getString(R.string.asset_stock_hk);
    }

    /**
     * The colour of an asset kind's share in the account summary, as getAssetName names it.
     */
    public static int getAssetColor(String currency, String assetKind) {
        if ("cash".equals(assetKind)) {
            return ResUtils.getColor(R.color.asset_cash);
        }
        if ("USD".equalsIgnoreCase(currency)) {
            return ResUtils.getColor(R.color.asset_stock_us);
        } else if ("CNY".equalsIgnoreCase(currency)) {
            return ResUtils.getColor(R.color.asset_stock_cn);
        }
        return ResUtils.getColor(R.color.asset_stock_hk);
    }

    /** The order records' status filter label: null or empty is all. */
    public static String getOrderStatusText(String status) {
        if (status == null || status.isEmpty()) {
            return ResUtils.getString(R.string.all);
        }
        switch (status) {
            case "0":
                return ResUtils.getString(R.string.traded_all);
            case "3":
                return ResUtils.getString(R.string.part_traded);
            case "2":
                return ResUtils.getString(R.string.waiting_traded);
            case "7":
                return ResUtils.getString(R.string.part_removed);
            case "6":
                return ResUtils.getString(R.string.had_removed);
            case "-1":
                return ResUtils.getString(R.string.place_order_fail);
            default:
                return ResUtils.getString(R.string.traded_scrap);
        }
    }

    /** The label of a preset order date range (index into order_date_filter). */
    public static String getDateFlagText(int dateFlag) {
        String[] names = ResUtils.getTopStringArray(R.array.order_date_filter);
        return names[Math.max(0, Math.min(dateFlag, names.length - 1))];
    }
}
