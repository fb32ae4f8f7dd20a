/*
 * Observer for login server replies. onNext sends state 0 to onSuccess with resInfo, and any other
 * state to onException, which by default toasts stateInfo. A network or parsing error toasts a
 * fixed error string.
 */
package com.evdanix.tool_core.net

import com.evdanix.tool_core.helper.ToastHelper
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Splits the server's answer: state 0 goes to onSuccess, any other to onException. */
abstract class BaseObserver<T> : Observer<BaseModel<T>> {
    abstract fun onSuccess(t: T)

    open fun onException(model: BaseModel<*>) {
        ToastHelper.show(model.stateInfo)
    }

    override fun onError(e: Throwable) {
        ToastHelper.show(ApplicationsHelper.context().getString(R.string.str_duia_d_erroinfo))
    }

    override fun onNext(model: BaseModel<T>) {
        // The cast is unchecked, so onSuccess can receive null when state is 0 but resInfo is
        // missing.
        @Suppress("UNCHECKED_CAST")
        if (model.state == 0) onSuccess(model.resInfo as T) else onException(model)
    }

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}
}
