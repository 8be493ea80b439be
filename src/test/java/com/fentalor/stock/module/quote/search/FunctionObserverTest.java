/*
 * Checks that FunctionObserver wrappers made from one Function1 act as a single LiveData observer.
 * Two wrappers are registered with observeForever, yet AAPL is recorded only once, so LiveData
 * took the second as already present. A third, new wrapper then removes the registration, and TSLA
 * is never recorded.
 */
package com.fentalor.stock.module.quote.search;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class FunctionObserverTest {

    @Test
    public void wrappersOfOneFunctionObserveOnce() {
        List<Object> seen = new ArrayList<>();
        Function1<Object, Unit> onValue = value -> {
            seen.add(value);
            return Unit.INSTANCE;
        };
        MutableLiveData<Object> data = new MutableLiveData<>();
        data.observeForever(new FunctionObserver(onValue));
        data.observeForever(new FunctionObserver(onValue));

        data.setValue("AAPL");

        assertEquals(List.of("AAPL"), seen);
        data.removeObserver(new FunctionObserver(onValue));
        data.setValue("TSLA");
        assertEquals(List.of("AAPL"), seen);
    }
}
