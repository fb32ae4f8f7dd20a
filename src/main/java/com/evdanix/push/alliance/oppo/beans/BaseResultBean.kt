package com.evdanix.push.alliance.oppo.beans

/**
 * Generic response wrapper; data is nullable only when T is a nullable type.
 */
data class BaseResultBean<T> (val code : Int,
                              val message:String?,
                              val data : T
)
