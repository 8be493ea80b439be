/*
 * Adapts SearchActivity's static injectItem to the SlimInjector callback, passing it the stored
 * activity together with each item and view injector.
 */
package com.fentalor.stock.module.quote.search;

import android.support.v4.media.yip_2;

import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

public final class SearchActivityInjector implements SlimInjector {
    public final SearchActivity activity;

    public SearchActivityInjector(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInject(Object item, IViewInjector injector) {
        yip_2.yip(item);
        SearchActivity.injectItem(activity, item, injector);
    }
}
