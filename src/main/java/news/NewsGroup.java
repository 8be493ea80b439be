package news;

/**
 * The watchlist group whose stocks the watchlist news follow.
 */
public final class NewsGroup {
    /** The group that holds every stock of the watchlist. */
    public static final int ALL = 0;

    private NewsGroup() {
    }

    public static int getGroupId() {
        return ALL;
    }
}
