package com.fentalor.stock.module.quote.monitor.api.response;

import androidx.annotation.Keep;

@Keep
public class IndusTryListResponse {
}
