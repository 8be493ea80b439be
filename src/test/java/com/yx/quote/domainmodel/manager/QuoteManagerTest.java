/*
 * Runs QuoteManager and the quote HTTP loader against a real HTTP server on a free local port,
 * serving QuoteHandlers over a QuoteBook loaded from stubs/data/stocks.csv. A new server is
 * started before each test and stopped after it, with SERVER_PROPERTY pointing the app at its
 * port. The tests cover polled realtime quotes, plate ranking, search, order book levels,
 * time-share lines, K-lines, quotes served by BackendServer, and a poll with no server. Every
 * request is waited on with blockingGet or blockingFirst, so each test runs synchronously.
 */
package com.yx.quote.domainmodel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.quote.data.KLineData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleSeltaLixStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import formatter.QuoteFormatter;
import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

@RunWith(RobolectricTestRunner.class)
public class QuoteManagerTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The book runs on the real clock, which the polling and time-share tests rely on when
        // they wait between requests.
        QuoteHandlers.register(server, new QuoteBook(Paths.get("stubs/data/stocks.csv"), 100, System::currentTimeMillis));
        server.start();
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps later tests from being pointed at a stopped port.
        System.clearProperty(AppConnEnvMgr.SERVER_PROPERTY);
    }

    @Test
    public void watchedQuotesArePolledWithUpdatedPrices() {
        List<Stock> stocks = Arrays.asList(Stock.newStock("hk00700"), Stock.newStock("us", "AAPL"));
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stocks, 1, false, 3);
        // The watch stream emits on every poll: failures are filtered out, take(3) ends it after
        // three good polls, and blockingGet waits for the list.
        List<String> polls = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, 1)
                .filter(RealtimeStream::isSuccessed)
                .map(QuoteManagerTest::describe)
                .take(3)
                .toList()
                .blockingGet();

        for (String poll : polls) {
            // Each poll reads "id name previousClose now", with the previous close fixed within
            // the run (368.2 for hk00700, 189.84 for AAPL), so only the last number can vary.
            assertTrue(poll, poll.startsWith("hk00700 Tencent Holdings 368.2 "));
            assertTrue(poll, poll.contains("|usAAPL Apple Inc 189.84 "));
        }
        // Three distinct strings mean the current prices changed between every pair of polls.
        assertEquals("prices move between polls: " + polls, 3, new HashSet<>(polls).size());
    }

    @Test
    public void rankOrdersThePlateByPercentChange() {
        MultipleRankStream down = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleRankStream("hs", "HS_ALL", 1, 1, 0, 30, 0, 3))
                .blockingGet();
        assertTrue(down.isSuccessed());
        // HS_ALL holds 11 stocks; comparing each neighbour pair proves rate of change never
        // increases down the list, and every entry is checked as an HS stock.
        assertEquals(11, down.getSingleRank().getTotal());
        List<QuoteInfo> infos = down.getSingleRankInfo();
        assertEquals(11, infos.size());
        for (int i = 1; i < infos.size(); i++) {
            assertTrue(infos.get(i - 1).getQuote_data().getRoc() >= infos.get(i).getQuote_data().getRoc());
            assertTrue(infos.get(i).getStock().isHSStock());
        }

        MultipleRankStream window = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleRankStream("hs", "CONNECT_ALL", 1, 0, 2, 3, 0, 3))
                .blockingGet();
        // The second request returns a window of 3 entries starting at 2, out of 5 in CONNECT_ALL.
        assertEquals(2, window.getSingleRank().getFrom());
        assertEquals(5, window.getSingleRank().getTotal());
        assertEquals(3, window.getSingleRankInfo().size());
    }

    @Test
    public void searchFindsByNameWithinMarketsAndTypes() {
        // Searching "tenc" in the hk market with the given type filter finds exactly one stock,
        // hk00700.
        StocksStream found = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildStocksStream("tenc", 0, 50, new String[]{"hk"}, null, new int[]{1}))
                .blockingGet();
        assertEquals(1, found.getStocks().size());
        assertEquals("hk00700", found.getStocks().get(0).getId());

        // An empty keyword in the hs market with type filter 6 lists exactly these three ids;
        // comparing sets ignores their order.
        StocksStream indexes = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildStocksStream("", 0, 50, new String[]{"hs"}, null, new int[]{6}))
                .blockingGet();
        Set<String> ids = new HashSet<>();
        for (Stock stock : indexes.getStocks()) {
            ids.add(stock.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("sh000001", "sz399001", "sz399006")), ids);
    }

    @Test
    public void theOrderBookStandsOneHongKongTickApartAroundThePrice() {
        QuoteInfo tencent = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildRealtimeStream(Stock.newStock("hk00700"), 1, 3))
                .blockingGet()
                .getSingleInfo();
        double now = tencent.getQuote_data().getNow();
        List<PositionQuoteData.PositionItem> levels = QuoteFormatter.getPositionQuote(tencent).getPosition_list();
        // Five levels, each 0.2 further out: if now is 368.2, level 0 bids 368.0 and asks 368.4,
        // and level 4 bids 367.2 and asks 369.2.
        assertEquals(5, levels.size());
        for (int i = 0; i < levels.size(); i++) {
            // Tencent trades between 200 and 500, where a tick is 0.2.
            assertEquals(now - 0.2 * (i + 1), levels.get(i).getBid_price(), 1e-6);
            assertEquals(now + 0.2 * (i + 1), levels.get(i).getAsk_price(), 1e-6);
            assertTrue(levels.get(i).getBid_size() > 0 && levels.get(i).getAsk_size() > 0);
        }
    }

    @Test
    public void timeShareLinesGrowWithTheWalk() throws Exception {
        List<Stock> indexes = Arrays.asList(Stock.newStock("sh000001"), Stock.newStock("sz399001"));
        MultipleSeltaLixStream first = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleSeltaLixStream(indexes, 1, 3))
                .blockingGet();
        assertEquals(new HashSet<>(Arrays.asList("sh000001", "sz399001")), first.getDataInfos().keySet());
        int before = first.getDataInfos().get("sh000001").size();
        // Waiting half a second lets the walk advance, so the second request must return more
        // points.
        Thread.sleep(500);
        MultipleSeltaLixStream later = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleSeltaLixStream(indexes, 1, 3))
                .blockingGet();
        assertTrue(later.getDataInfos().get("sh000001").size() > before);
    }

    @Test
    public void kLinesRunUpToTodayFromThePreviousClose() {
        QuoteHttpResponse<KLineResponse> response = QuoteModelHelper.getQuoteHttpLoader()
                .queryKLineDatas(Stock.newStock("hk00700"), "7", "0", "1", "220", 3)
                .blockingFirst();
        assertTrue(response.isSuccess());
        assertEquals("00700", response.data.code);
        List<KLineData> bars = response.data.toKLineDatas();
        assertEquals(220, bars.size());
        // Bars strictly increase in time and each bar's previous close equals the prior bar's
        // close, so the series has no gaps.
        for (int i = 1; i < bars.size(); i++) {
            assertTrue(bars.get(i - 1).getTime() < bars.get(i).getTime());
            assertEquals(bars.get(i - 1).getClose(), bars.get(i).getPclose(), 1e-9);
        }
        // The last bar's previous close matches the 368.2 previous close seen in the realtime
        // quotes.
        assertEquals(368.2, bars.get(219).getPclose(), 1e-9);
    }

    @Test
    public void theBackendStandInServesTheQuotes() throws Exception {
        // A separate BackendServer on a free port takes over the property for this test and is
        // stopped in finally, even if an assertion fails.
        BackendServer backend = BackendServer.start(0);
        try {
            System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, backend.url());
            RealtimeStream stream = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildRealtimeStream(Arrays.asList("sh600519", "usTSLA"), 1, 3))
                    .blockingGet();
            assertTrue(stream.isSuccessed());
            assertEquals("Kweichow Moutai", stream.getInfos().get(0).getStock().getName());
            // A delta of 0 demands an exact match.
            assertEquals(177.29, stream.getInfos().get(1).getQuote_data().getPclose(), 0);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPollWithoutServerIsEmittedAsFailed() {
        // With the server stopped, the first emission is a stream marked as failed with an error;
        // blockingFirst would throw if the failure ended the stream with an error instead.
        server.stop(0);
        RealtimeStream failed = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildRealtimeStream(Stock.newStock("hk00700"), 1, 3), 1)
                .blockingFirst();
        assertTrue(failed.isDataSource());
        assertFalse(failed.isSuccessed());
        assertNotNull(failed.getError());
    }

    /**
     * Joins each quote as "id name previousClose now", separated by "|", e.g. "hk00700 Tencent
     * Holdings 368.2 …|usAAPL Apple Inc 189.84 …".
     */
    private static String describe(RealtimeStream stream) {
        StringBuilder text = new StringBuilder();
        for (QuoteInfo info : stream.getInfos()) {
            if (text.length() > 0) {
                text.append('|');
            }
            text.append(info.getStock().getId()).append(' ').append(info.getStock().getName()).append(' ')
                    .append(info.getQuote_data().getPclose()).append(' ').append(info.getQuote_data().getNow());
        }
        return text.toString();
    }
}
