package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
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
        QuoteHandlers.register(server.httpServer(), bookOf(server));
    }

    /**
     * The quote book of a server, for the other modules that answer from its quotes; made at the
     * first call, so a module may derive its securities whichever registers first.
     */
    static QuoteBook bookOf(BackendServer server) {
        synchronized (BOOKS) {
            QuoteBook book = BOOKS.get(server);
            if (book == null) {
                try {
                    book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                BOOKS.put(server, book);
            }
            return book;
        }
    }
}
