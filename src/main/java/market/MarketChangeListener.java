package market;

/** A page that follows the market ("hk", "us", "hs", ...) its screen shows. */
public interface MarketChangeListener {
    void onMarketChanged(String market);
}
