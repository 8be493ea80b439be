package news;

/**
 * A news tab that can go back to its top and refresh: directly, or through its pull-down header.
 */
public interface NewsTab {
    void scrollToTopAndRefresh();

    void scrollToTopAndAutoRefresh();
}
