package com.evdanix.push.alliance.oppo.netapi

import com.evdanix.push.alliance.oppo.beans.BaseResultBean
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * A server reply to its data, or to a BaseResultException with its code when the code is not 0 or
 * no data came.
 */
class FunctionRespRowData<T> : Function<BaseResultBean<T>, ObservableSource<T>> {
    override fun apply(bean: BaseResultBean<T>): ObservableSource<T> =
        if (bean.code == 0 && bean.data != null) Observable.just(bean.data)
        else Observable.error(BaseResultException(bean.code, bean.message))
}
