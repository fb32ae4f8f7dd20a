package com.evdanix.push.alliance.oppo.beans

/**
 * Generic response wrapper; data is null when the server sends none.
 */
data class BaseResultBean<T> (val code : Int,
                              val message:String?,
                              val data : T?
)
