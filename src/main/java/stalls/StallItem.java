package stalls;

/**
 * One level of the order book: its bid and ask prices.
 */
public class StallItem {
    public double bidPrice;
    public double askPrice;
}
