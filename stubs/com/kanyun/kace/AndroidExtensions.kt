// Stand-in for the kace library's AndroidExtensions (not served by Maven Central): view lookup with a cache.
package com.kanyun.kace

import android.app.Activity
import android.view.View

interface AndroidExtensions {
    fun <T : View> findViewByIdCached(owner: Activity, id: Int, viewClass: Class<T>): T?
}
