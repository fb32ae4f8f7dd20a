/*
 * Holds an access token, its expires_in lifetime and its token type.
 */
package com.evdanix.push.alliance.huawei.beans

/**
 * des:用户token实体类
 */

class AuthTokenBean(val access_token: String, val expires_in: Long, val token_type: String) {
    override fun toString(): String {
        return "AuthTokenBean(access_token='$access_token', expires_in=$expires_in, token_type='$token_type')"
    }
}
