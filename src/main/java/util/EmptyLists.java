package util;

import java.util.ArrayList;
import java.util.List;

/** Empty lists for views that keep and change the list they are given. */
public final class EmptyLists {
    private EmptyLists() {
    }

    public static List<Object> empty() {
        return new ArrayList<>();
    }
}
