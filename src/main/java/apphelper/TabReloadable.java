package apphelper;

/**
 * A tab page that can go back to its top and load its first page again, without the pull-down
 * header.
 */
public interface TabReloadable {
    void scrollToTopAndReload();
}
