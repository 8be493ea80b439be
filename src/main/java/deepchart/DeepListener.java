package deepchart;

import quotetools.OrderPrice;

/** Listeners of the depth view. */
public interface DeepListener {

    /** A tapped price of the depth view. */
    interface PriceCallback {
        void onBuyClick(CharSequence value);

        void onSellClick(CharSequence value);

        void onOrderSelected(OrderPrice orderPrice);
    }
}
