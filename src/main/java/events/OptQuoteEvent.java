package events;

/**
 * Posted when the watchlist's stocks were read again from the server.
 */
public class OptQuoteEvent {
}
