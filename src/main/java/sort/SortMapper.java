package sort;

/**
 * The warrant list's columns and the server's sort types: column i of the title row sorts by
 * SORT_TYPES[i] (1 price, 2 change, 4 volume, 7 expiry, 5 strike, 6 call price, 10 premium,
 * 9 gearing, 11 outstanding, 8 conversion ratio, 12 implied volatility; 3, the code, has no column).
 */
public final class SortMapper {
    private static final int[] SORT_TYPES = {1, 2, 4, 7, 5, 6, 10, 9, 11, 8, 12};

    private SortMapper() {
    }

    /** The column of a sort type, or -1 when no column sorts by it. */
    public static int toIndex(int sortType) {
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i] == sortType) {
                return i;
            }
        }
        return -1;
    }

    public static int toSortType(int column) {
        return column >= 0 && column < SORT_TYPES.length ? SORT_TYPES[column] : 3;
    }
}
