package com.fentalor.stock.module.trade.order;

import com.yx.basic.model.http.api.user.response.MessageResponse;

/**
 * Posted when the server reports a change of the user's orders or assets.
 */
public class OrderChangedEvent {
    public final MessageResponse.AssetChange assetChange;

    public OrderChangedEvent(MessageResponse.AssetChange assetChange) {
        this.assetChange = assetChange;
    }
}
