/*
 * Defines the push operations a vendor adapter supports: lifecycle, switching the service on, off,
 * pausing or resuming it, and editing tags. Callers reach the adapter through the nested Factory
 * rather than holding it directly.
 */
package com.evdanix.push.alliance

import com.vivo.push.util.VivoPushException

interface PushAdapter {

    /**初始化*/
    @Throws(VivoPushException::class)
    fun init()

    /**判断是否支持*/
    fun isSupport(): Boolean

    /**反初始化*/
    fun destroy()

    /**开启推送服务*/
    fun turnOnPush()

    /**关闭推送服务*/
    fun turnOffPush()

    /**暂停推送服务*/
    fun pausePush()

    /**恢复已经被暂停的推送服务*/
    fun resumePush()

    /**
     * 添加标签
     */
    fun addTags(tags: Set<String>)

    /**
     * 删除标签
     */
    fun cleanTags(tags: Set<String>)

    /**
     * 添加删除标签（合并）
     */
    fun addAndDelTags(addTags: Set<String>, delTags: Set<String>)

    /**
     * 删除所有标签
     *
     */
    fun cleanAllTags()

    /**
     * PushAlliance keeps one Factory and calls get() on every forwarded operation, so get() can
     * run many times.
     */
    abstract class Factory {
        /**根据情况返回相应的PushAdapter*/
        abstract fun get(): PushAdapter
    }
}
