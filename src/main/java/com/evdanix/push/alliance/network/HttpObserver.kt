package com.evdanix.push.alliance.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Observer that hands each result, error and the completion to the given callbacks.
 */
class HttpObserver<T>(
    private val onNext: Consumer<in T>,
    private val onError: Consumer<in Throwable>,
    private val onComplete: Action? = null
) : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = onNext.accept(t)

    override fun onError(e: Throwable) = onError.accept(e)

    override fun onComplete() {
        onComplete?.run()
    }
}
