package com.fentalor.stock.module.quote.search

import androidx.lifecycle.Observer
import ccq.CommentSelection
import kotlin.jvm.internal.FunctionAdapter
import ogk.FunctionDelegate

internal class FunctionObserver(
    private val delegate: CommentSelection
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }
    /**
     * Equality follows the wrapped delegate, so LiveData treats a new wrapper around the same
     * delegate as the same observer.
     */
    override fun equals(other: Any?) =
        other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate
    override fun hashCode() = functionDelegate.hashCode()
    override val functionDelegate: FunctionDelegate
        get() = delegate
}
