/*
 * Base for push receivers: subclasses handle events in onPushEvent, and the dispatcher only calls
 * handlers whose isDispatch override returns true.
 */
package com.evdanix.push.alliance.dispatcher

abstract class AbsPushHandler {

    open fun isDispatch() = false
    abstract fun onPushEvent(event: AbsPushEvent)

    internal fun dispatchPushEvent(event: AbsPushEvent) =
        this.onPushEvent(event)
}
