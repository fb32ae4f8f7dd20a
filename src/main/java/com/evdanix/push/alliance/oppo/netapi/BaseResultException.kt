package com.evdanix.push.alliance.oppo.netapi

/**
 * A server reply whose code is not 0; code 11 means the auth token was refused.
 */
class BaseResultException(val code: Int, message: String?) : RuntimeException(message)
