package event;

/**
 * Asks the open page of the named class (its full class name) to close.
 */
public class PageEvent {
    private final String pageName;

    public PageEvent(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
