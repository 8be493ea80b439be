package refreshcallback;

/**
 * A list page that can go back to its top and refresh, through its pull-down header or directly.
 */
public interface Refreshable {
    void scrollToTopAndRefresh();

    void scrollToTopAndReload();
}
