/*
 * Serializable base for push events, carrying their Origin, so an event can be put into an Intent
 * extra.
 */
package com.evdanix.push.alliance.dispatcher

import com.evdanix.push.alliance.Origin
import java.io.Serializable

open class AbsPushEvent(val origin: Origin) : Serializable
