package monitorhost;

import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;

/**
 * A screen hosting the monitor pages: it names the start tabs and keeps the selection the pages
 * share.
 */
public interface MonitorHostActivity {
    int getDefaultTab();

    int getOptHoldSubTab();

    MonitorElfBean getMonitorBean();

    /** Records the sub-tab the user picked, by its title. */
    void setSelectedTab(String tabName);

    void onSymbolChanged(String symbol);
}
