/*
 * Lazily created singleton that sends each push event two ways. If a Context is given, the event
 * goes out as a broadcast limited to this app's package. Separately, the event is handed to every
 * registered handler that opts in, on the main thread.
 */
package com.evdanix.push.alliance.dispatcher

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.ArrayMap
import android.util.Log

class PushEventDispatcher private constructor(){

    companion object {
        /**
         * 获取单例对象
         */
        val instance: PushEventDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PushEventDispatcher()
        }
    }


    /**
     * Keyed by the handler's class name, so only one instance per class is kept: registering a
     * second instance replaces the first, and unRegister removes whatever instance of that class
     * is stored.
     */
    private val handlers = ArrayMap<String,AbsPushHandler>()
    /**
     * Bound to the main looper, so handler callbacks run on the UI thread whichever thread the
     * push arrived on.
     */
    private val osHandler = Handler(Looper.getMainLooper())

    fun register(handler: AbsPushHandler){
        handlers[handler.javaClass.name] = handler
    }

    fun unRegister(handler: AbsPushHandler){
        handlers.remove(handler.javaClass.name)
    }

    fun dispatchPushEvent(context:Context?,event: AbsPushEvent){
        val currentPid = Process.myPid()
        Log.e("PushAlliance","PushEventDispatcher context=${context}")
        Log.e("PushAlliance","PushEventDispatcher CurrentPid[${currentPid}]")
        Log.e("PushAlliance","PushEventDispatcher CurrentThread[${Thread.currentThread().name}]")
        Log.e("PushAlliance","PushEventDispatcher event=${event}")

        // A null context skips only the broadcast; the handlers are still notified below.
        context?.let {
            Log.e("PushAlliance","PushEventDispatcher it=${it}")
            val intent = Intent("com.alliance.push.RECEIVE")
            intent.putExtra("event",event)
            intent.setPackage(it.packageName)
            it.sendBroadcast(intent)
        }
        // The filter runs when the posted block executes, so handlers registered or removed in the
        // meantime are already taken into account.
        osHandler.post {
            handlers.values.filter { it.isDispatch() }.forEach { it.dispatchPushEvent(event) }
        }
    }
}
