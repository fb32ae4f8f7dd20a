/*
 * Holds one non-null registration_id; the field name keeps snake_case form.
 */
package com.evdanix.push.alliance.oppo.beans

data class RegIdBodyBean (val registration_id: String)
