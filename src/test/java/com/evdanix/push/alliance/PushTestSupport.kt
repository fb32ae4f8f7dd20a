package com.evdanix.push.alliance

import android.os.Build
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Builds PushAlliance as a host app on a device of the given brand gets it: Build.BRAND set, the
 * vendor keys as the app's manifest meta-data, and a fresh singleton.
 */
fun pushAllianceFor(brand: String, vararg metaData: Pair<String, Any>): PushAlliance {
    val app = RuntimeEnvironment.getApplication()
    ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
    val bundle = Bundle()
    metaData.forEach { (key, value) -> if (value is Int) bundle.putInt(key, value) else bundle.putString(key, value.toString()) }
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = bundle
    ReflectionHelpers.setStaticField(PushAlliance::class.java, "instance", null)
    return PushAlliance.getInstance(app)
}

/** The adapter PushAlliance forwards to, or null when the brand has none. */
fun PushAlliance.adapter(): PushAdapter? =
    ReflectionHelpers.getField<PushAdapter.Factory?>(this, "factory")?.get()
