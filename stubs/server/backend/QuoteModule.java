package backend;

import java.nio.file.Paths;

import stub.quote.QuoteBook;
import stub.quote.QuoteHandlers;

/**
 * Joins the quote stand-in (stub.quote) to this server: quotes walk one step every 3 s from the
 * stock table.
 */
public class QuoteModule implements BackendServer.Module {
    @Override
    public void register(BackendServer server) throws Exception {
        QuoteBook book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
        QuoteHandlers.register(server.httpServer(), book);
    }
}
