package com.fentalor.stock.views.recycler;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Binds one item of type T to the views of its row.
 */
public interface SlimInjector<T> {

    void onInject(T data, IViewInjector injector);
}
