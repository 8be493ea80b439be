package account;

import com.yx.basic.common.SingleManager;

/**
 * The user's trade account as the requests name it.
 */
public final class AccountManager {

    private AccountManager() {
    }

    /** The fund account of the logged-in user, or null without one. */
    public static String getAccountId() {
        return SingleManager.getUserInfo().getFundAccount();
    }
}
