package account;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

/**
 * The user's trade account as the requests name it, and what the user's rights hide.
 */
public final class AccountManager {

    private AccountManager() {
    }

    /** The fund account of the logged-in user, or null without one. */
    public static String getAccountId() {
        return SingleManager.getUserInfo().getFundAccount();
    }

    /** A US index's quote is shown only once the user has signed the US quote statement (bit 0x02). */
    public static boolean shouldHideQuote(Stock stock) {
        return stock != null && "us".equals(stock.getMarket()) && stock.isIndexStock()
                && (SingleManager.getUserInfo().getExtendStatus() & 0x02) == 0;
    }
}
