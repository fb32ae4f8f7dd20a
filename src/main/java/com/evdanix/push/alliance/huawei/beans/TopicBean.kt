/*
 * A topic entry: its name and when it was added, as text.
 */
package com.evdanix.push.alliance.huawei.beans

data class TopicBean(val name:String,val addDate:String )
