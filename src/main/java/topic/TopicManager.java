package topic;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The push topics this device listens to. The app has no push channel here, so a topic is only
 * recorded; subscribing twice keeps one entry.
 */
public final class TopicManager {
    private static final TopicManager INSTANCE = new TopicManager();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private TopicManager() {
    }

    public static TopicManager getInstance() {
        return INSTANCE;
    }

    public void subscribe(String topic) {
        topics.add(topic);
    }
}
