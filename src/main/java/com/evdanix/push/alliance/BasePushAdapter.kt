/*
 * Gives PushAdapter a base where every operation does nothing and support reports false, so a
 * vendor subclass overrides only what it needs. Subclasses also get a check that the code is
 * running in the app's main process.
 */
package com.evdanix.push.alliance

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.vivo.push.util.VivoPushException

abstract class BasePushAdapter : PushAdapter{

    override fun isSupport(): Boolean = false

    @Throws(VivoPushException::class)
    override fun init() {}

    override fun destroy() {}

    override fun turnOnPush() {}

    override fun turnOffPush() {}

    override fun pausePush() {}

    override fun resumePush() {}

    override fun addTags(tags: Set<String>) {}

    override fun cleanTags(tags: Set<String>) {}

    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>){}

    override fun cleanAllTags(){}

    /**
     * Walks the running-process list and returns true only for an entry whose pid is this process
     * and whose name equals the package name, which is the default name of the main process. A
     * secondary process such as "pkg:push" returns false.
     */
    protected fun shouldInit(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //获取应用运行的进程等信息
        val processInfos = am.runningAppProcesses
        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }



}
