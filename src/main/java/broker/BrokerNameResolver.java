/*
 * Keeps the broker list and its release version in memory, backed by a prefs file so both survive
 * restarts. loadCache reads them back, while setVersion and setBrokerList change memory and write
 * through to prefs at once. getBrokerName scans the list by id. The instance methods are
 * synchronized on the one shared instance, so a lookup never runs while the list is being
 * replaced.
 */
package broker;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK broker names of the broker queue, kept across starts with the version of their release.
 */
public final class BrokerNameResolver {
    private static final String KEY_VERSION = "key_broker_version";
    private static final String KEY_LIST = "key_broker_list";
    private static final BrokerNameResolver INSTANCE = new BrokerNameResolver();

    private final SharedPrefsTools prefs = new SharedPrefsTools("broker_cache");
    private int version;
    private List<BrokerReleaseListResponse.Broker> brokerList = new ArrayList<>();

    public static BrokerNameResolver getInstance() {
        return INSTANCE;
    }

    /** Reads the stored release. */
    public synchronized void loadCache() {
        // Without a stored release the version reads as 0.
        version = prefs.getInteger(KEY_VERSION, 0);
        String json = prefs.getString(KEY_LIST, "");
        // An empty string means no list was ever saved; the list in memory then stays as it was,
        // which is empty on a first load.
        if (!json.isEmpty()) {
            brokerList = SingleManager.getGson().fromJson(json,
                    new TypeToken<List<BrokerReleaseListResponse.Broker>>() { }.getType());
        }
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
        prefs.saveInteger(KEY_VERSION, version);
    }

    /** The broker's name by its id, or null when the release names no such broker. */
    public synchronized String getBrokerName(String brokerCode) {
        for (BrokerReleaseListResponse.Broker broker : brokerList) {
            // Brokers with a null id are skipped and a null brokerCode matches nothing; if ids
            // repeat, the first match wins.
            if (broker.getId() != null && broker.getId().equals(brokerCode)) {
                return broker.getName();
            }
        }
        return null;
    }

    public synchronized void setBrokerList(List<BrokerReleaseListResponse.Broker> brokerList) {
        // A null list is kept as an empty one, so lookups need no null check, and Gson then stores
        // "[]", which loadCache reads back as empty.
        this.brokerList = brokerList == null ? new ArrayList<>() : brokerList;
        prefs.saveString(KEY_LIST, SingleManager.getGson().toJson(this.brokerList));
    }
}
