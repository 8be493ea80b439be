/*
 * Base for rank fragments that reload on demand. From onCreate until the fragment's DESTROY event,
 * each instance listens on the app's Rx bus for RefreshEvent. It calls the subclass's refreshRank
 * only while the fragment is showing, so hidden pages ignore the event.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;

import event.RefreshEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class RankFragment<T extends ViewBinding> extends BaseBindFragment<T> {

    public abstract void refreshRank();

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, RefreshEvent.class, FragmentEvent.DESTROY).subscribe(
                new Consumer<RefreshEvent>() {
                    @Override
                    public void accept(RefreshEvent event) {
                        if (RankFragment.this.isShowing()) {
                            RankFragment.this.refreshRank();
                        }
                    }
                });
    }

}
