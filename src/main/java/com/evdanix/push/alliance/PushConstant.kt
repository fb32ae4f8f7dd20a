/*
 * Exposes the build's DEBUG flag as isDebug for push code to read at runtime.
 */
package com.evdanix.push.alliance

object PushConstant {
    val isDebug: Boolean = BuildConfig.DEBUG
}
