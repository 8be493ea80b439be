package com.fentalor.stock.views.banner;

/**
 * The values a CustomBanner.PageCreator gives unless it says otherwise.
 */
public final class BannerDefaults {
    private BannerDefaults() {
    }

    /** Each page takes the banner's full width. */
    public static float getPageWeight(CustomBanner.PageCreator<?> creator, int position) {
        return 1f;
    }

    /** Pages answer taps. */
    public static boolean isPageEnabled(CustomBanner.PageCreator<?> creator) {
        return true;
    }
}
