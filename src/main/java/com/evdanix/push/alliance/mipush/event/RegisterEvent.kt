/*
 * Holds one read-only registration ID string as an event object.
 */
package com.evdanix.push.alliance.mipush.event

class RegisterEvent(val regId:String)
