package lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Small list helpers.
 */
public final class EmptyLists {
    private EmptyLists() {
    }

    /** A new list of the items that pass, in their order. */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The first item, or null for an empty list. */
    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
