/*
 * Wraps a CommentSelection as a LiveData Observer, passing each changed value to its invoke and
 * exposing it as the function delegate.
 */
package com.fentalor.stock.module.quote.search

import androidx.lifecycle.Observer
import ccq.CommentSelection
import kotlin.jvm.internal.FunctionAdapter
import ogk.FunctionDelegate

internal class FunctionObserverCopy(
    private val delegate: CommentSelection
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }
    /**
     * Equality follows the delegate, so two wrappers of one delegate compare equal.
     */
    override fun equals(other: Any?) =
        other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate
    override fun hashCode() = functionDelegate.hashCode()
    override val functionDelegate: FunctionDelegate
        get() = delegate
}
