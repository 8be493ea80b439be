package com.yx.basic.model.quote;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.manager.QuoteManager;

/**
 * The app's one quote loader and quote manager.
 */
public final class QuoteModelHelper {
    private static final QuoteHttpLoader quoteHttpLoader = new QuoteHttpLoader();
    private static final QuoteManager quoteManager = new QuoteManager(quoteHttpLoader);

    private QuoteModelHelper() {
    }

    public static QuoteManager getQuoteManager() {
        return quoteManager;
    }

    public static QuoteHttpLoader getQuoteHttpLoader() {
        return quoteHttpLoader;
    }

    /**
     * Hong Kong index quotes come delayed whatever the account's level. HK securities have
     * numeric codes, HK indexes letters (e.g. "HSI").
     */
    public static boolean isHKIndexDelay(String market, String code) {
        return "hk".equalsIgnoreCase(market) && code != null && !code.isEmpty() && !code.matches("\\d+");
    }
}
