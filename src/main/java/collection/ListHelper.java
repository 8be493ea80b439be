package collection;

import java.util.Collections;
import java.util.List;

/**
 * List helpers of the hot picks.
 */
public final class ListHelper {
    private ListHelper() {
    }

    /** Turns the list around, so items each put first end up in the list's own order. */
    public static void reorder(List<?> list) {
        Collections.reverse(list);
    }
}
