/*
 * Wraps a one-argument function as a LiveData Observer that forwards every changed value to that
 * function.
 */
package com.fentalor.stock.module.quote.search

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(
    private val delegate: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }
    /**
     * Equal to any observer adapter wrapping the same function, matching hashCode below.
     */
    override fun equals(other: Any?) =
        other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate
    override fun hashCode() = functionDelegate.hashCode()
    override fun getFunctionDelegate(): Function<*> = delegate
}
