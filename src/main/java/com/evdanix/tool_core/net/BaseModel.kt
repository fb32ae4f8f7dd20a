package com.evdanix.tool_core.net

/** The login server's answer: state 0 is success, stateInfo its message, resInfo the data. */
class BaseModel<T> {
    var state: Int = 0
    var stateInfo: String? = null
    var resInfo: T? = null
}
