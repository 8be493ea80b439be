/*
 * Tracks followed strategies in two ordered maps: addStrategy puts into pending, commitStrategies
 * moves pending into followed, and saveStrategies writes followed back to prefs, which the
 * constructor reads once. Additions therefore reach prefs only after a commit and then a save, in
 * that order.
 */
package strategy;

import com.yx.basic.utils.SharedPrefsUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The strategies the user follows, with the version of each: additions wait until they are
 * committed, and the followed ones are kept in prefs ("followed_strategies", code:version pairs).
 */
public class StrategyManager {
    private static final String KEY = "followed_strategies";
    private static final StrategyManager INSTANCE = new StrategyManager();

    private final Map<String, Integer> pending = new LinkedHashMap<>();
    private final Map<String, Integer> followed = new LinkedHashMap<>();

    private StrategyManager() {
        String saved = SharedPrefsUtils.getTools().getString(KEY, "");
        // The saved text "a:1,b:2" gives a→1 and b→2; pieces without exactly one colon, such as
        // the single empty piece of an empty text, are skipped.
        for (String pair : saved.split(",")) {
            String[] parts = pair.split(":");
            if (parts.length == 2) {
                followed.put(parts[0], Integer.valueOf(parts[1]));
            }
        }
    }

    public static StrategyManager get() {
        return INSTANCE;
    }

    public synchronized void addStrategy(String code, Integer version) {
        // A null version is stored as 0; adding a code again replaces its version but keeps its
        // place.
        pending.put(code, version == null ? 0 : version);
    }

    public synchronized void commitStrategies() {
        // A committed code that is already followed takes the new version.
        followed.putAll(pending);
        pending.clear();
    }

    public synchronized void saveStrategies() {
        // Writes only followed, in the format the constructor reads.
        StringBuilder saved = new StringBuilder();
        for (Map.Entry<String, Integer> entry : followed.entrySet()) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(entry.getKey()).append(':').append(entry.getValue());
        }
        SharedPrefsUtils.getTools().saveString(KEY, saved.toString());
    }
}
