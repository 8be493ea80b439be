package android.support.v4.media;

/**
 * Stands in for a helper that the minifier outlined into this library package; the one caller
 * hands it the item it binds, which needs no check here.
 */
public final class yip_2 {
    private yip_2() {
    }

    public static void yip(Object item) {
    }
}
