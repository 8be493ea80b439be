/*
 * Checks QuoteFormatter's display strings for price, change and change rate. Hong Kong quotes get
 * three decimals and other markets get two, rises get a plus sign, and a quote that is missing or
 * has no quote data prints dashes.
 */
package formatter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import org.junit.Test;

public class QuoteFormatterTest {

    /**
     * Builds the quote from JSON with Gson, so only the fields the formatter reads are set. For
     * example, quote("hk", 370.5, 2.3, 0.62) gives a QuoteInfo with market hk, now 370.5, change
     * 2.3 and roc 0.62.
     */
    private static QuoteInfo quote(String market, double now, double change, double roc) {
        return new Gson().fromJson("{\"stock\":{\"market\":\"" + market + "\",\"symbol\":\"X\"},\"quote_data\":{\"now\":"
                + now + ",\"change\":" + change + ",\"roc\":" + roc + "}}", QuoteInfo.class);
    }

    @Test
    public void hongKongPricesShowThreeDecimalsAndChangesTheirSign() {
        QuoteInfo up = quote("hk", 370.5, 2.3, 0.62);
        assertEquals("370.500", QuoteFormatter.formatPrice(up));
        assertEquals("+2.300", QuoteFormatter.formatChange(up));
        assertEquals("+0.62%", QuoteFormatter.formatChangeRate(up));

        QuoteInfo down = quote("us", 187.2, -2.64, -1.39);
        assertEquals("187.20", QuoteFormatter.formatPrice(down));
        assertEquals("-2.64", QuoteFormatter.formatChange(down));
        assertEquals("-1.39%", QuoteFormatter.formatRoc(down));
    }

    @Test
    public void aMissingQuoteShowsDashes() {
        assertEquals("--", QuoteFormatter.formatPrice(null));
        // A QuoteInfo made with no arguments has no quote data, and that counts as missing just as
        // a null quote does.
        assertEquals("--", QuoteFormatter.formatChangeRate(new QuoteInfo()));
    }
}
