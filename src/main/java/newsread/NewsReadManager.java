/*
 * Keeps the ids of the news items opened so far in one process-wide instance, held only in memory;
 * markRead records an item's id and isRead wraps whether that id was recorded in a ReadRecord.
 */
package newsread;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers which news items the user has opened in this run of the app.
 */
public final class NewsReadManager {
    private static final NewsReadManager INSTANCE = new NewsReadManager();

    /**
     * Wrapped as synchronized so marks and checks may come from different threads; an id marked
     * twice is stored once.
     */
    private final Set<String> readIds = Collections.synchronizedSet(new LinkedHashSet<>());

    public static NewsReadManager getInstance() {
        return INSTANCE;
    }

    public void markRead(NewsBean bean) {
        if (bean != null && bean.getNewsId() != null) {
            readIds.add(bean.getNewsId());
        }
    }

    public ReadRecord isRead(NewsBean bean) {
        // A null bean, or one whose id is null, reads as unread, because markRead never stores a
        // null id.
        return new ReadRecord(bean != null && readIds.contains(bean.getNewsId()));
    }

    /** Whether one item was read. */
    public static final class ReadRecord {
        private final boolean read;

        ReadRecord(boolean read) {
            this.read = read;
        }

        public boolean isRead() {
            return read;
        }
    }
}
