package link;

import com.yx.basic.common.HttpDomainPath;

/**
 * The web page of one IPO on the app's web server.
 */
public final class IpoUrlBuilder {

    private IpoUrlBuilder() {
    }

    public static String build(String exchangeType, String ipoId, String stockCode) {
        return HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/ipo-detail?ipoId=%s&stockCode=%s&exchangeType=%s",
                ipoId, stockCode, exchangeType));
    }
}
