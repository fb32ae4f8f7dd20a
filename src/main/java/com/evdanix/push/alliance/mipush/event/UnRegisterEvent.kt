/*
 * Holds one read-only registration ID string as an event object.
 */
package com.evdanix.push.alliance.mipush.event

class UnRegisterEvent(val regId: String)
