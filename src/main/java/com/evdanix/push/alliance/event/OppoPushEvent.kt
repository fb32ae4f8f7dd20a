/*
 * Oppo event classified by an OppoPushType, with a nullable DataMessage and nullable string
 * extras, so callers must check for absence.
 */
package com.evdanix.push.alliance.event

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.heytap.msp.push.mode.DataMessage

class OppoPushEvent(
        origin: Origin,
        val oppoPushType: OppoPushType,
        val dataMessage: DataMessage?,
        val extras:Map<String,String>?): AbsPushEvent(origin) {

}
