/*
 * Queues ElkLog events as one Gson JSON array under a single key in the "elk_log" preferences.
 * Each change reads the whole list, edits it and writes all of it back. The methods are
 * synchronized on the class so these read-modify-write steps do not interleave.
 */
package com.yx.basic.utils.log;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ElkLog events waiting for upload, kept across starts.
 */
public final class ElkLogDao {
    private static final String KEY_LOGS = "key_elk_logs";
    private static final SharedPrefsTools prefs = new SharedPrefsTools("elk_log");

    private ElkLogDao() {
    }

    public static synchronized void insert(ElkLog log) {
        List<ElkLog> logs = all();
        logs.add(log);
        prefs.saveString(KEY_LOGS, SingleManager.getGson().toJson(logs));
    }

    public static synchronized List<ElkLog> all() {
        String json = prefs.getString(KEY_LOGS, "");
        // An empty or absent value, or JSON that parses to null, gives a fresh empty list.
        List<ElkLog> logs = json.isEmpty() ? null
                : SingleManager.getGson().fromJson(json, new TypeToken<List<ElkLog>>() { }.getType());
        return logs == null ? new ArrayList<>() : logs;
    }

    /** Drops the first count events, the ones that were sent. */
    public static synchronized void removeFirst(int count) {
        List<ElkLog> logs = all();
        // Math.min keeps a count above the size from throwing: removeFirst(5) on 3 stored events
        // clears all 3.
        logs.subList(0, Math.min(count, logs.size())).clear();
        prefs.saveString(KEY_LOGS, SingleManager.getGson().toJson(logs));
    }
}
