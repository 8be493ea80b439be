package backend;

import java.nio.file.Paths;
import java.util.Map;
import java.util.WeakHashMap;

import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

/**
 * Joins the quote stand-in (stub.quote) to this server: quotes walk one step every 3 s from the
 * stock table.
 */
public class QuoteModule implements BackendServer.Module {
    private static final Map<BackendServer, QuoteBook> BOOKS = new WeakHashMap<>();

    @Override
    public void register(BackendServer server) throws Exception {
        QuoteBook book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
        QuoteHandlers.register(server.httpServer(), book);
        synchronized (BOOKS) {
            BOOKS.put(server, book);
        }
    }

    /** The quote book of a started server, for the other modules that answer from its quotes. */
    static QuoteBook bookOf(BackendServer server) {
        synchronized (BOOKS) {
            return BOOKS.get(server);
        }
    }
}
