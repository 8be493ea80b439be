package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * The HK brokers' names as released by the server, with the release's version.
 */
public class BrokerReleaseListResponse {
    private int version;
    private List<Broker> brokerList;

    public int getVersion() {
        return version;
    }

    public List<Broker> getBrokerList() {
        return brokerList;
    }

    /** One broker: its id in the broker queue and its name. */
    public static class Broker {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
