/*
 * Event object that carries a Meizu push registration status result.
 */
package com.evdanix.push.alliance.meizu.event

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus

class RegisterStatusEvent(val registerStatus: RegisterStatus)
