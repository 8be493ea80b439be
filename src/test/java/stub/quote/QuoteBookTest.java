package stub.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

public class QuoteBookTest {

    @Test
    public void theDayStartsAtThePreviousCloseAndMovesWithinTheLimit() throws Exception {
        AtomicLong clock = new AtomicLong(1_000_000);
        QuoteBook book = new QuoteBook(Paths.get("stubs/data/stocks.csv"), 1000, clock::get);
        QuoteBook.Security tencent = book.find("hk00700");

        QuoteBook.Quote open = book.quote(tencent);
        assertEquals(368.2, open.now, 0);
        assertEquals(0, open.change, 0);
        assertEquals(0, open.roc, 0);

        clock.addAndGet(3_600_000);
        QuoteBook.Quote later = book.quote(tencent);
        assertTrue(later.now != 368.2);
        assertTrue(Math.abs(later.roc) <= 10);
        assertEquals(Math.signum(later.change), Math.signum(later.roc), 0);
        assertTrue(later.low <= later.now && later.now <= later.high);
        assertTrue(later.volume > 0);
    }

    @Test
    public void theWalkDependsOnServerTimeOnly() throws Exception {
        AtomicLong clock = new AtomicLong(0);
        QuoteBook polledOften = new QuoteBook(Paths.get("stubs/data/stocks.csv"), 1000, clock::get);
        for (int i = 0; i < 50; i++) {
            clock.addAndGet(1000);
            polledOften.quote(polledOften.find("usTSLA"));
        }
        AtomicLong other = new AtomicLong(0);
        QuoteBook polledOnce = new QuoteBook(Paths.get("stubs/data/stocks.csv"), 1000, other::get);
        other.set(50_000);
        assertEquals(polledOften.quote(polledOften.find("usTSLA")).now, polledOnce.quote(polledOnce.find("usTSLA")).now, 0);
    }
}
