// Stand-in for the kace library's AndroidExtensionsImpl (not served by Maven Central).
package com.kanyun.kace

import android.app.Activity
import android.view.View

class AndroidExtensionsImpl : AndroidExtensions {
    private val cache = HashMap<Int, View>()

    override fun <T : View> findViewByIdCached(owner: Activity, id: Int, viewClass: Class<T>): T? {
        val view = cache[id] ?: owner.findViewById<View>(id)?.also { cache[id] = it }
        return viewClass.cast(view)
    }
}
